/*
 * Compares the global-filesystem entries of /etc/vfstab across every node the check was given, and
 * fails when an entry on one node is absent from another node or differs there. doCheck first
 * loads one Vfstab per input through that input's data source. It then compares each node's global
 * entries against every other node's, matching them by mount point. Findings go into two lists of
 * "mountpoint: nodeA; nodeB" strings that getAnalysis later turns into the report, so getAnalysis
 * only has content after doCheck has run.
 */
package com.sun.cluster.cfgchk.check;

import com.sun.cluster.cfgchk.BasicCheckMultiNode;
import com.sun.cluster.cfgchk.CheckExecutionException;
import com.sun.cluster.cfgchk.datasrc.DataException;
import com.sun.cluster.cfgchk.datasrc.dataObject.VfstabEntry;
import com.sun.cluster.cfgchk.datasrc.fileObject.Vfstab;

import java.util.ArrayList;
import java.util.Iterator;

/*
 *  Class - CheckM6336822
 *
 *  Compares the global filesystem entries of /etc/vfstab across all nodes.
*/
public class CheckM6336822 extends BasicCheckMultiNode {

    /**
     * Mount points whose entries exist on two nodes but are not equal, each recorded as
     * "mountpoint: node i; node k".
     */
    private ArrayList mismatchedEntries = null;
    /**
     * Mount points present on node i with no entry for that mount point on node k, recorded in the
     * same string form.
     */
    private ArrayList missingEntries = null;

	public CheckM6336822() {
		super();

		checkID = "M6336822";
		severity = 1;
		version = "1.2";
		revisionDate = "09/12/08";

		keywords.add("SunCluster3");
		keywords.add("multi");
		keywords.add("vfstab");
		keywords.add("global_filesystem");

		problemStatement = "Global filesystem /etc/vfstab entries are not consistent across all Sun Cluster nodes.";

		mismatchedEntries = new ArrayList();
		missingEntries = new ArrayList();
	}

	protected String assignApplicabilityLogic() {
		return "Always applies to Sun Cluster nodes.";
	}

	protected String assignCheckLogic() {
		return "Visit /etc/vfstab on each node. Check that every global"
			+ " filesystem line in each file is present in /etc/vfstab on all"
			+ " other nodes. If global entries are missing or mismatched then"
			+ " this check is violated. This check specifically excludes 'node@N'"
			+ " lines.";
	}

	/**
	 * Builds the report from the two lists; a section is written only when its list has entries,
	 * so an empty string is returned when nothing was recorded.
	 */
	public String getAnalysis() {
		String s = null;
		StringBuffer sb = new StringBuffer("");

		if (mismatchedEntries.size() > 0) {
			sb.append("The following /etc/vfstab entries for global filesystems differ beween nodes:" + "\n");
			for (Iterator it = mismatchedEntries.iterator(); it.hasNext();) {
				s = (String)it.next();
				sb.append("\t\t** " + s + "\n");
			}
		}

		if (missingEntries.size() > 0) {
			sb.append("The following entries are present on one node but missing from another node:" + "\n");
			for (Iterator it = missingEntries.iterator(); it.hasNext();) {
				s = (String)it.next();
				sb.append("\t\t* " + s + "\n");
			}
		}

		return sb.toString();
	}

	public String getRecommendations() {
		return "Edit /etc/vfstab on appropriate node(s) to make global entries consistent across nodes.";
	}

    /**
     * Applicability is left to the base class; only logging is added here.
     */
    public boolean isApplicable() throws CheckExecutionException {
        logger.info("isApplicable() -- ENTER -- ");
        boolean applies = super.isApplicable();
        logger.info("isApplicable() -- EXIT -- " + applies);
        return applies;
    }

    /*
		Every global entry of each node's vfstab is looked up by mount point in
		the vfstab of every other node; missing and differing entries are recorded.
    */
    public boolean doCheck() throws CheckExecutionException {
        logger.info("-- ENTER --");
        VfstabEntry entryA = null;
        VfstabEntry[] globalEntriesA = null;
        VfstabEntry[] globalEntriesB = null;
        String mountPointA = null;
        String mountPointB = null;
        boolean found = true;
        boolean passes = true;

        try {
            logger.info("getNumInputs(): " + getNumInputs());
            // One slot per input, indexed the same way as getNodename and getDataSrc, so index i
            // names the same node in both loops below.
            Vfstab[] td_vfstabs = new Vfstab[getNumInputs()];
            for (int i=0; i < getNumInputs(); i++) {
                String nodename = getNodename(i);
                try {
                    logger.info("loading Vfstab " + i);
                    td_vfstabs[i] = getDataSrc(i).getVfstab(nodename);
                    // track and post any msg coming from DS
                    String infoMsg = td_vfstabs[i].getInfoMessage();
                    logger.finest("infoMsg: >>" + infoMsg + "<<");
                    // Messages from the data source are passed on through appendInfoMsg; a null or
                    // empty message is dropped.
                    if (infoMsg != null && !infoMsg.equals("")) {
                        appendInfoMsg(infoMsg);
                        logger.finest("infoMessage from load vfstab[i]: " + infoMsg);
                    }
                } catch (DataException dx) {
                    logger.info("DataException(): " + dx.getMessage());
                    // A failed load on any node ends the whole check, since the comparison needs
                    // every node's table; this wrapped exception is caught by the outer handler
                    // below and wrapped once more.
                    throw new CheckExecutionException(dx);
                }
            }
            logger.fine("  end doCheck() loops ------------------");

            entryA = null;

            // For each node i, each of its global entries is looked up in every other node's
            // table. Mismatches are found from both sides, so an entry that differs between node1
            // and node2 is recorded twice, as "node1; node2" and as "node2; node1". A missing
            // entry is recorded only from the side that has it.
            for (int i=0; i < td_vfstabs.length; i++) { // outer-outer loop
                logger.info("vfstab [" + i + "] ");
                globalEntriesA = td_vfstabs[i].getGlobalEntries(false);
                for (int j=0; j < globalEntriesA.length; j++) {
                    entryA = globalEntriesA[j];
                    // Null slots in the entry array are skipped, both here and in the inner scan.
                    if (entryA == null) { continue; }
                    logger.info("entryA: " + entryA.getMountPoint());

                    mountPointA = entryA.getMountPoint();

                    logger.info("mountPointA: " + mountPointA);

                    for (int k=0; k < td_vfstabs.length; k++) { // outer loop
                        logger.info("vfstab k: " + k);
                        // A node's table is never compared with itself.
                        if (k != i) {
                            globalEntriesB = td_vfstabs[k].getGlobalEntries(false);
                            // found is reset for each other node, so a missing entry is reported
                            // once for every node that lacks it.
                            found = false;
                            for (int m=0; m < globalEntriesB.length; m++) {
                                if (globalEntriesB[m] == null) { continue; }
                                logger.info("vfstab m: " + m);
                                // look for mount point match; when found test for match of entries
                                mountPointB = globalEntriesB[m].getMountPoint();
                                logger.info("mountPointA: " + mountPointA + "; mountPointB: " + mountPointB);
                                // Only the first entry on node k with the same mount point is
                                // compared; both outcomes leave the scan at that point.
                                if (mountPointB.equals(mountPointA)) { // found match
                                    found = true;
                                    logger.info("found!");
                                    // Whatever VfstabEntry.equals compares decides the mismatch;
                                    // an equal entry only logs and ends the scan.
                                    if (!globalEntriesB[m].equals(entryA)) {
                                        // mismatch between two global filesystems;
                                        // build mismatch string from entries and break from this vfstab M loop
                                        mismatchedEntries.add(mountPointA + ": "
                                            + getNodename(i)
                                            + "; " + getNodename(k));
                                        passes = false;
                                        logger.info("mismatched");
                                        break;
                                    } else {
                                        logger.info("(matched)");
                                    }
                                    break; // break from vfstab M loop
                                }
                            } // end loop on vfstabs M
                            logger.info("end vfstabs m");
                            // Example: with two nodes and /global/data present only on node1, this
                            // adds "/global/data: node1; node2".
                            if (!found) { // no match in loop over vfstabs M
                                missingEntries.add(mountPointA + ": "
                                     + getNodename(i)
                                     + "; " + getNodename(k));
                                passes = false;
                                logger.info("missing");
                            }
                        }
                    }
                    logger.info("end vfstabs k");
                } // for j
                logger.info("end vfstabs j");
            }
            logger.info("end vfstabs i");
            logger.info("   doCheck() loops ^^^^^^^^^^^^^^^^^^^^^");

        } catch (Exception ex) {
            logger.warning("Exception: " + ex.getMessage());
            throw new CheckExecutionException(ex);
        }

        logger.info("passes: " + passes);
        return passes;
    }
}
