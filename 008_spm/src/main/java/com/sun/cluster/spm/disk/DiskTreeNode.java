package com.sun.cluster.spm.disk;

import com.iplanet.jato.RequestContext;
import com.sun.cluster.agent.dpm.DiskPath;
import com.sun.cluster.spm.cluster.ClusterTreeNode;
import com.sun.cluster.spm.tree.RootTreeNode;
import com.sun.cluster.spm.tree.TreeViewBean;
import com.sun.web.ui.common.CCI18N;
import com.sun.web.ui.model.CCNavNode;

import java.io.IOException;

/**
 * Class to represent action items in the Disk type node.
 */
public class DiskTreeNode extends CCNavNode {
    private static String BASE = TreeViewBean.SPM_ROOT + "/disk";
    private static String DISK_IMG =
        ClusterTreeNode.IMAGE_ROOT + "/disk/disks_16_pad.gif";
    private static String DISK = BASE + "/DiskStatus";
    private static String DISK_TITLE = "tree.diskTitle";

    /**
     * Creates a new instance of DiskTreeNode
     */
    public DiskTreeNode(
        RootTreeNode rootTreeNode,
        RequestContext req,
        String moduleName,
        CCI18N i18n
    ) {
        // Each node takes the root's next id. It is created as a non-leaf with no alt text or view
        // URL.
        super(rootTreeNode.getNextNodeId(),
            rootTreeNode,
            i18n.getMessage(DISK_TITLE),
            null, // alt
            null, // viewURL
            false // leaf
        );

        setValue(DISK);
        setImage(DISK_IMG);
        try {
            // A null mbean makes DiskUtil build a proxy from the current request context.
            DiskPath[] arrDiskPath = DiskUtil.getInvalidDisk(null);
            if (arrDiskPath != null && arrDiskPath.length > 0) {
                // Mark the node with severity 2 when invalid disk paths exist
                setAlarmSeverity(2);
            }
        } catch (IOException e) {
            // A failed query only prints the trace, so the node is still built without an alarm
            // severity.
            e.printStackTrace();
        }

    }

} /*DiskTreeNode*/
