/*
 * Helpers for the resource-group pages: they turn status and mode values into localized text and
 * alarm severities, and split affinity strings by their leading '+' or '-' markers. Some methods
 * query resource groups and nodes through MBean proxies on the cluster endpoint of the current
 * request context. getInvalidResourceGroups builds on getResourceGroups, and isInvalidStatus and
 * getAlarmObject build on getAlarmSeverity.
 */
package com.sun.cluster.spm.rgm;

import com.iplanet.jato.RequestContext;
import com.iplanet.jato.RequestManager;
import com.sun.cluster.agent.node.NodeMBean;
import com.sun.cluster.agent.rgm.ResourceGroupMBean;
import com.sun.cluster.agent.rgm.ResourceGroupModeEnum;
import com.sun.cluster.agent.rgm.ResourceGroupStatusEnum;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.common.CCI18N;
import com.sun.web.ui.view.alarm.CCAlarmObject;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.management.Query;
import javax.management.QueryExp;

public class ResourceGroupUtil {
    public static String STRING_DELIMITER = ", ";

    /**
     * Each of the seven listed statuses maps to its own message key; any other value falls to the
     * "unknown" key. The status must not be null, because equals is called on it.
     */
    public static String getStatusString(ResourceGroupStatusEnum status,
        CCI18N i18n) {

        if (status.equals(ResourceGroupStatusEnum.UNMANAGED)) {
            return i18n.getMessage("rgm.resourcegroup.status.unmanaged");
        } else if (status.equals(ResourceGroupStatusEnum.ONLINE)) {
            return i18n.getMessage("rgm.resourcegroup.status.online");
        } else if (status.equals(ResourceGroupStatusEnum.OFFLINE)) {
            return i18n.getMessage("rgm.resourcegroup.status.offline");
        } else if (status.equals(ResourceGroupStatusEnum.PENDING_ONLINE)) {
            return i18n.getMessage("rgm.resourcegroup.status.pendingOnline");
        } else if (status.equals(ResourceGroupStatusEnum.PENDING_OFFLINE)) {
            return i18n.getMessage("rgm.resourcegroup.status.pendingOffline");
        } else if (status.equals(ResourceGroupStatusEnum.ERROR_STOP_FAILED)) {
            return i18n.getMessage("rgm.resourcegroup.status.errorStopFailed");
        } else if (status.equals(ResourceGroupStatusEnum.ONLINE_FAULTED)) {
            return i18n.getMessage("rgm.resourcegroup.status.onlineFaulted");
        } else {
            return i18n.getMessage("rgm.resourcegroup.status.unknown");
        }
    }

    /**
     * UNMANAGED, ONLINE and OFFLINE get 5; the two pending states, ERROR_STOP_FAILED,
     * ONLINE_FAULTED and any other status get 2. isInvalidStatus depends on this split, so
     * changing a value here also changes which statuses count as invalid.
     */
    public static int getAlarmSeverity(ResourceGroupStatusEnum status) {
        if (status.equals(ResourceGroupStatusEnum.UNMANAGED)) {
            return 5;
        } else if (status.equals(ResourceGroupStatusEnum.ONLINE)) {
            return 5;
        } else if (status.equals(ResourceGroupStatusEnum.OFFLINE)) {
            return 5;
        } else if (status.equals(ResourceGroupStatusEnum.PENDING_ONLINE)) {
            return 2;
        } else if (status.equals(ResourceGroupStatusEnum.PENDING_OFFLINE)) {
            return 2;
        } else if (status.equals(ResourceGroupStatusEnum.ERROR_STOP_FAILED)) {
            return 2;
        } else if (status.equals(ResourceGroupStatusEnum.ONLINE_FAULTED)) {
            return 2;
        } else {
            return 2;
        }
    }

    /**
     * Wraps the severity from getAlarmSeverity so the alarm icon and isInvalidStatus agree for the
     * same status.
     */
    public static CCAlarmObject getAlarmObject(ResourceGroupStatusEnum status) {
        return new CCAlarmObject(getAlarmSeverity(status));
    }

    /**
     * Same pattern as getStatusString, for modes: NONE, FAILOVER and SCALABLE have their own keys,
     * and anything else uses "unknown".
     */
    public static String getModeString(ResourceGroupModeEnum mode,
        CCI18N i18n) {

        if (mode.equals(ResourceGroupModeEnum.NONE)) {
            return i18n.getMessage("rgm.resourcegroup.mode.none");
        } else if (mode.equals(ResourceGroupModeEnum.FAILOVER)) {
            return i18n.getMessage("rgm.resourcegroup.mode.failover");
        } else if (mode.equals(ResourceGroupModeEnum.SCALABLE)) {
            return i18n.getMessage("rgm.resourcegroup.mode.scalable");
        } else {
            return i18n.getMessage("rgm.resourcegroup.mode.unknown");
        }
    }

    public static List getResourceGroups(RequestContext rc)
        throws IOException {

        return MBeanModel.getMBeanProxies(rc, SpmUtil.getClusterEndpoint(),
            ResourceGroupMBean.class, true, null);
    }

    /**
     * Collects the names of the groups whose overall status compares after OFFLINE. A set is used,
     * so a name is kept only once.
     */
    public static Set getInvalidResourceGroups()
        throws IOException {
        HashSet rgInvalid = new HashSet();
        RequestContext rc = RequestManager.getRequestContext();
        List resourceGroups = getResourceGroups(rc);
        Iterator it = resourceGroups.iterator();

        while (it.hasNext()) {
            ResourceGroupMBean adminRG = (ResourceGroupMBean)it.next();

            // This depends on the order given by the enum's compareTo, not on a list of named
            // statuses. Reordering the enum changes which groups end up in the result.
            if (adminRG.getOverallStatus().compareTo(
                    ResourceGroupStatusEnum.OFFLINE) > 0) {
                rgInvalid.add(adminRG.getName());
            }
        }

        return rgInvalid;
    }

    /**
     * Keeps entries that begin with exactly two '+' and strips them. For example, {"++a", "+++b",
     * "+c"} gives {"a"}. Returns null rather than an empty array when nothing matches.
     */
    public static String[] getStrongPositiveAffinities(String values[]) {
        LinkedList positive = new LinkedList();

        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i].startsWith("++")) {
                    // A third '+' marks a delegation affinity, which
                    // getStrongPositiveDelegationAffinities handles, so it is excluded here.
                    if (values[i].charAt(2) != '+') {
                        positive.add(values[i].substring(2, values[i].length()));
                    }
                }
            }
        }

        if (positive.size() == 0) {
            return null;
        } else {
            return (String[])positive.toArray(new String[0]);
        }
    }

    /**
     * Keeps entries that begin with a single '+'. For example, {"+c", "++a"} gives {"c"}. Returns
     * null when nothing matches.
     */
    public static String[] getWeakPositiveAffinities(String values[]) {
        LinkedList positive = new LinkedList();

        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i].startsWith("+")) {
                    if (values[i].charAt(1) != '+') {
                        positive.add(values[i].substring(1, values[i].length()));
                    }
                }
            }
        }

        if (positive.size() == 0) {
            return null;
        } else {
            return (String[])positive.toArray(new String[0]);
        }
    }

    /**
     * Keeps entries that begin with a single '-'. For example, {"-d", "--e"} gives {"d"}. Returns
     * null when nothing matches.
     */
    public static String[] getWeakNegativeAffinities(String values[]) {
        LinkedList negative = new LinkedList();

        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i].startsWith("-")) {
                    if (values[i].charAt(1) != '-') {
                        negative.add(values[i].substring(1, values[i].length()));
                    }
                }
            }
        }

        if (negative.size() == 0) {
            return null;
        } else {
            return (String[])negative.toArray(new String[0]);
        }
    }

    /**
     * Strips the first two '-' with no check of the third character. So "--e" gives "e" and "---f"
     * gives "-f". Returns null when nothing matches.
     */
    public static String[] getStrongNegativeAffinities(String values[]) {
        LinkedList negative = new LinkedList();

        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i].startsWith("--")) {
                    negative.add(values[i].substring(2, values[i].length()));
                }
            }
        }

        if (negative.size() == 0) {
            return null;
        } else {
            return (String[])negative.toArray(new String[0]);
        }
    }

    /**
     * Keeps entries that begin with "+++" and strips all three, so "+++b" gives "b". Returns null
     * when nothing matches.
     */
    public static String[] getStrongPositiveDelegationAffinities(
        String values[]) {
        LinkedList positive = new LinkedList();

        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i].startsWith("+++")) {
                    positive.add(values[i].substring(3, values[i].length()));
                }
            }
        }

        if (positive.size() == 0) {
            return null;
        } else {
            return (String[])positive.toArray(new String[0]);
        }
    }

    /**
     * True exactly when getAlarmSeverity returns 2, that is, for every status other than
     * UNMANAGED, ONLINE and OFFLINE.
     */
    public static boolean isInvalidStatus(ResourceGroupStatusEnum rgStatus) {
        if (getAlarmSeverity(rgStatus) == 2) {
            return true;
        }

        return false;
    }

    public static boolean isProjectNameSupported() {
        /* supported only if no node's OS info starts with "SunOS 5.8" */
        QueryExp match = Query.initialSubString(
                Query.attr("OperatingSystemInfo"),
                Query.value("SunOS 5.8"));
        // The answer is whether the filtered list of node instance names is empty. If the query
        // throws IOException, the catch falls through and the method returns false.
        try {
            return MBeanModel.getInstanceNames(
                    RequestManager.getRequestContext(),
                    SpmUtil.getClusterEndpoint(),
                    NodeMBean.class, match).isEmpty();
        } catch (IOException ioe) {}
        return false;
    }

}
