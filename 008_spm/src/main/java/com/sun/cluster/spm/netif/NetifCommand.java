package com.sun.cluster.spm.netif;

import com.iplanet.jato.RequestContext;
import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.agent.ipmpgroup.IpmpGroupMBean;
import com.sun.cluster.agent.ipmpgroup.IpmpGroupManagerMBean;
import com.sun.cluster.agent.transport.ClusterAdapterMBean;
import com.sun.cluster.agent.transport.NodeAdapterMBean;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.cluster.spm.transport.TransportCommand;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.Query;
import javax.management.QueryExp;
import javax.management.StringValueExp;

/**
 * Static helpers that turn page requests on IPMP groups and public adapters into calls on MBean
 * proxies of the given node.
 */
public class NetifCommand {
   // constant for YES and NO
    public static String YES = "yes";
    public static String NO = "no";
    // constant for ip protocol names
    public static String IPV4 = SpmUtil.getCCI18N().getMessage("netif.property.ipv4.label");
    /**
     * IPV4, IPV6 and IPBOTH are localized labels, resolved once when the class is initialized.
     * execute compares the IPVERSION value with them, so pages must send exactly this label text.
     */
    public static String IPV6 = SpmUtil.getCCI18N().getMessage("netif.property.ipv6.label");
    public static String IPBOTH = SpmUtil.getCCI18N().getMessage("netif.property.bothipversion.label");
    /**
     * Key in the params map whose value picks the branch in execute; it must equal IPMPGROUP_TYPE
     * or PUBLICADAPTER_TYPE.
     */
    public static String ELEMENT_TYPE = "element type";
    public static String NODE_NAME = "node_name";
    public static String IPMPGROUP_KEY_NAME = "ipmpgroup_key_name";
    public static String IPMPGROUP_NAME = "ipmpgroup_name";
    public static String ADAPTER_KEY_NAME = "publicadapter_key_name";
    public static String ADAPTER_NAME = "adapter_name";
    public static String TESTADDRESS_NAME = "test_address";
    public static String IPVERSION = "ip_version";
    public static String STANDBY = "standby";
    public static String PLUMBED = "plumbed";
    public static String PERSISTENT = "persistent";
    public static String DELETE_OPERATION = "delete";
    public static String REMOVE_OPERATION = "remove";
    public static String ADD_OPERATION = "add";
    public static String EDIT_OPERATION = "edit";
    public static String MOVE_OPERATION = "move";
    public static String ENABLE_OPERATION = "enable";
    public static String DISABLE_OPERATION = "disable";
    // element types compared with the ELEMENT_TYPE parameter
    public static String IPMPGROUP_TYPE = "ipmpgroup";
    public static String PUBLICADAPTER_TYPE = "publicadapter";

    /**
	 * the command called by the viewbeans to execute a command, it forward the
	 * job to the correct classes.
	 * 
	 * @param nodeName
	 *            node name
	 * @param operation
	 *            "delete", "add", "edit", "move" or "remove"
	 * @param params
	 *            parameters needed by the operation
	 * @return list of exitstatus
	 * @throws Exception
	 *             global exception
	 * @throws CommandExecutionException
	 *             Command exception thrown by remote command execution
	 */
    public static ExitStatus[] execute(RequestContext requestContext,
        String nodeName, String operation, Map params)
        throws CommandExecutionException, Exception {
        // A null map is rejected before any key is read. The element type, node name and operation
        // must all be non-null too, or an Exception is thrown.
        if (params == null)
            throw new Exception(("Need parameters for operation" + operation));
        String elementType = (String) (params.get(ELEMENT_TYPE));
        if ((elementType == null) || (nodeName == null) || (operation == null))
            throw new Exception("some parameters are missing");
        // Every command sent from execute is forced; no caller can turn this off.
        boolean force = true;
        // Only the type and operation pairs below are handled. Any other pair, such as ipmpgroup
        // with "move" or publicadapter with "delete", falls through to the final throw.
        if (elementType.equals(IPMPGROUP_TYPE)) {
            if (operation.equals(DELETE_OPERATION)) {
                String ipmpGroupName = (String) (params.get(IPMPGROUP_NAME));
                String oldIpversion = (String) (params.get(IPVERSION));
                ExitStatus[] cmdStatus = NetifCommand.removeIpmpGroup(
                    requestContext, nodeName, ipmpGroupName, force);
                // managing return code here (again)
                internationalizeExitstatus(cmdStatus);
                return cmdStatus;
            } else if (operation.equals(ADD_OPERATION)) {
                String ipmpGroupName = (String) (params.get(IPMPGROUP_NAME));
                String publicAdapterName = (String) (params.get(ADAPTER_NAME));
                String testAddress = (String) (params.get(TESTADDRESS_NAME));
                // A missing STANDBY value, or any value other than YES, means not standby.
                // YES.equals also accepts null.
                boolean standby = YES.equals((String) (params.get(STANDBY)));
                String ipversion = (String) (params.get(IPVERSION));
                // IPVERSION must be present, since equals is called on it. IPBOTH sets both flags:
                // IPBOTH gives ipv4=true, ipv6=true, IPV4 gives true,false, and an unknown label
                // gives false,false, which is still passed on.
                boolean ipv4 = (ipversion.equals(IPV4) || ipversion.equals(
                            IPBOTH)) ? true : false;
                boolean ipv6 = (ipversion.equals(IPV6) || ipversion.equals(
                            IPBOTH)) ? true : false;
                ExitStatus[] cmdStatus = NetifCommand.addIpmpGroup(
                    requestContext, nodeName, ipmpGroupName, publicAdapterName,
                    testAddress, standby, force, ipv4, ipv6);
                // managing return code here (again)
                internationalizeExitstatus(cmdStatus);
                return cmdStatus;
            } else if (operation.equals(EDIT_OPERATION)) {
                String adapterKeyName = (String) (params.get(ADAPTER_KEY_NAME));
                String testAddress = (String) (params.get(TESTADDRESS_NAME));
                boolean standby = YES.equals((String) (params.get(STANDBY)));
                String ipversion = (String) (params.get(IPVERSION));
                boolean ipv4 = (ipversion.equals(IPV4) || ipversion.equals(
                            IPBOTH)) ? true : false;
                boolean ipv6 = (ipversion.equals(IPV6) || ipversion.equals(
                            IPBOTH)) ? true : false;
                // The previous version comes under the literal key "old_ipversion", not IPVERSION,
                // and must also be present.
                String oldIpversion = (String) (params.get("old_ipversion"));
                boolean oldIpv4 = (oldIpversion.equals(IPV4) ||
                    oldIpversion.equals(IPBOTH)) ? true : false;
                boolean oldIpv6 = (oldIpversion.equals(IPV6) ||
                    oldIpversion.equals(IPBOTH)) ? true : false;
                ExitStatus[] cmdStatus = NetifCommand.editIpmpGroup(
                    requestContext, nodeName, adapterKeyName, testAddress,
                    standby, force, ipv4, ipv6, oldIpv4, oldIpv6);
                // managing return code here (again)
                internationalizeExitstatus(cmdStatus);
                return cmdStatus;
            }
        } // ipmpgroup
        else if (elementType.equals(PUBLICADAPTER_TYPE)) {
            // Removal takes the adapter out of its group, for the selected IP versions only.
            if (operation.equals(REMOVE_OPERATION)) {
                String adapterKeyName = (String) (params.get(ADAPTER_KEY_NAME));
                String ipversion = (String) (params.get(IPVERSION));
                boolean ipv4 = (ipversion.equals(IPV4) || ipversion.equals(
                            IPBOTH)) ? true : false;
                boolean ipv6 = (ipversion.equals(IPV6) || ipversion.equals(
                            IPBOTH)) ? true : false;
                ExitStatus[] cmdStatus = NetifCommand.removeNetifAdapter(
                    requestContext, nodeName, adapterKeyName, force, ipv4, ipv6);
                // managing return code here (again)
                internationalizeExitstatus(cmdStatus);
                return cmdStatus;
            } else if (operation.equals(ADD_OPERATION)) {
                // The group is given by its key name. addNetifAdapter uses it as the instance name
                // of the IpmpGroup MBean.
                String ipmpGroupKeyName = (String) (params.get(
                            IPMPGROUP_KEY_NAME));
                String publicAdapterName = (String) (params.get(ADAPTER_NAME));
                String ipversion = (String) (params.get(IPVERSION));
                boolean ipv4 = (ipversion.equals(IPV4) || ipversion.equals(
                            IPBOTH)) ? true : false;
                boolean ipv6 = (ipversion.equals(IPV6) || ipversion.equals(
                            IPBOTH)) ? true : false;
                String testAddress = (String) (params.get(TESTADDRESS_NAME));
                boolean standby = YES.equals((String) (params.get(STANDBY)));
                ExitStatus[] cmdStatus = NetifCommand.addNetifAdapter(requestContext,
                        nodeName, ipmpGroupKeyName, publicAdapterName,
                        testAddress, standby, force, ipv4, ipv6);
                // managing return code here (again)
                internationalizeExitstatus(cmdStatus);
                return cmdStatus;
            } else if (operation.equals(EDIT_OPERATION)) {
                String adapterKeyName = (String) (params.get(ADAPTER_KEY_NAME));
                String testAddress = (String) (params.get(TESTADDRESS_NAME));
                boolean standby = YES.equals((String) (params.get(STANDBY)));
                ExitStatus[] cmdStatus = NetifCommand.editNetifAdapter(
                        requestContext, nodeName, adapterKeyName, testAddress,
                        standby, force);
                // managing return code here (again)
                internationalizeExitstatus(cmdStatus);
                return cmdStatus;
            } else if (operation.equals(MOVE_OPERATION)) {
                String adapterKeyName = (String) (params.get(ADAPTER_KEY_NAME));
                // The target group is given by its plain name, not its key name.
                String ipmpGroupName = (String) (params.get(IPMPGROUP_NAME));
                String ipversion = (String) (params.get(IPVERSION));
                boolean ipv4 = (ipversion.equals(IPV4) || ipversion.equals(
                            IPBOTH)) ? true : false;
                boolean ipv6 = (ipversion.equals(IPV6) || ipversion.equals(
                            IPBOTH)) ? true : false;
                ExitStatus[] cmdStatus = NetifCommand.moveNetifAdapter(requestContext,
                        nodeName, adapterKeyName, ipmpGroupName, force, ipv4,
                        ipv6);
                // managing return code here (again)
                internationalizeExitstatus(cmdStatus);
                return cmdStatus;
            }
        } // publicAdapter
        // Reached for an unknown element type or for an operation not handled for that type.
        throw new Exception("Invalid parameters, can't execute");
    }

    /**
	 * The ipmpGroupManager Mbean
	 * 
	 * @param nodeName
	 *            the node name
	 * @return the BM
	 */
    public static IpmpGroupManagerMBean getIpmpGroupManager(
        RequestContext requestContext, String nodeName) throws IOException {
        // The proxy is requested at the node's endpoint, not at the node name. The interface class
        // is loaded on first use and then kept in the static field.
        return (IpmpGroupManagerMBean) MBeanModel.getMBeanProxy(requestContext,
            SpmUtil.getNodeEndpoint(requestContext, nodeName),
            ipmpGroupManagerMBeanClass == null
                ? (ipmpGroupManagerMBeanClass = loadClass(
                        "com.sun.cluster.agent.ipmpgroup.IpmpGroupManagerMBean"))
                : ipmpGroupManagerMBeanClass, null);
    }

    // --------------- add (command execution -------------------------

    /**
	 * Add an ipmpgroup
	 * 
	 * @param nodeName
	 *            node name
	 * @param name
	 *            the name of the ipmp to add
	 * @param adapterName
	 *            the name of the adapter to add
	 * @param testAddress
	 *            test address to use
	 * @param standby
	 *            if the adapter is standby
	 * @param force
	 *            if the command is forced
	 * @param ipV4
	 *            if the ip version IPV4 is required
	 * @param ipV6
	 *            if the ip version IPV6 is required
	 * @return the exitStatus
	 * @throws CommandExecutionException
	 *             Command exception thrown by remote command execution
	 */
    public static ExitStatus[] addIpmpGroup(RequestContext requestContext,
        String nodeName, String name, String adapterName, String testAddress,
        boolean standby, boolean force, boolean ipV4, boolean ipV6)
        throws CommandExecutionException, IOException {
        return NetifCommand.getIpmpGroupManager(requestContext,
            nodeName).addIpmpGroup(name, adapterName, ipV4, ipV6, testAddress,
            standby, force);
    }

    // --------------- remove -------------------------------------
    /**
	 * Remove an ipmpgroup
	 * 
	 * @param nodeName
	 *            node name
	 * @param name
	 *            the ipmp to remove
	 * @param force
	 *            if the command is forced
	 * @return the exitStatus
	 * @throws CommandExecutionException
	 *             Command exception thrown by remote command execution
	 */
    public static ExitStatus[] removeIpmpGroup(RequestContext requestContext,
        String nodeName, String name, boolean force)
        throws CommandExecutionException, IOException {
        return NetifCommand.getIpmpGroupManager(requestContext, nodeName).removeIpmpGroup(name, force);
    }

    /**
	 * Retrieve the mbean proxies for the existing ipmpgroup
	 * 
	 * @param nodeName
	 *            node name
	 * @param refresh
	 *            if the proxy has to be refreshed
	 * @return list of IpmpGroupMBean proxies
	 * @throws IOException
	 *             for any I/O Error
	 */
    public static List getIpmpGroups(RequestContext requestContext,
        String nodeName, boolean refresh) throws IOException {
        return MBeanModel.getMBeanProxies(requestContext, nodeName,
            ipmpGroupMBeanClass == null
                ? (ipmpGroupMBeanClass = loadClass(
                        "com.sun.cluster.agent.ipmpgroup.IpmpGroupMBean"))
                : ipmpGroupMBeanClass, refresh, null);
    }

    /**
	 * Retrieve the mbean proxies for the existing ipmpgroup
	 * 
	 * @param nodeName
	 *            node name
	 * @param refresh
	 *            if the proxy has to be refreshed
	 * @param nodeNameFilter
	 *            only the ipmpgroups of this node are returned
	 * @return list of IpmpGroupMBean proxies
	 * @throws IOException
	 *             for any I/O Error
	 */
    public static List getIpmpGroups(RequestContext requestContext,
        String nodeName, boolean refresh, String nodeNameFilter)
        throws IOException {
        // Only groups whose NodeName attribute equals nodeNameFilter are returned. nodeName is
        // still passed on as the place to query.
        QueryExp query = Query.eq(Query.attr("NodeName"),
                Query.value(nodeNameFilter));
        return MBeanModel.getMBeanProxies(requestContext, nodeName,
            ipmpGroupMBeanClass == null
                ? (ipmpGroupMBeanClass = loadClass(
                        "com.sun.cluster.agent.ipmpgroup.IpmpGroupMBean"))
                : ipmpGroupMBeanClass, refresh, query);
    }

    /**
	 * return the ipmpgroup mbean
	 * 
	 * @param nodeName
	 *            node name
	 * @param refresh
	 *            if the proxy has to be refreshed
	 * @param ipmpGroupName
	 *            the unique ipmpGroupName
	 * @return IpmpGroupMBean the MBean proxy
	 * @throws IOException
	 *             any I/O error
	 * @throws IllegalArgumentException
	 *             The specified MBean is not registered
	 */
    public static IpmpGroupMBean getIpmpGroup(RequestContext requestContext,
        String nodeName, boolean refresh, String ipmpGroupName)
        throws IOException, IllegalArgumentException {
        // nodeName is handed to getMBeanProxy as given, with no endpoint lookup. For that reason
        // addNetifAdapter passes an endpoint here.
        return (IpmpGroupMBean) MBeanModel.getMBeanProxy(requestContext, nodeName,
            ipmpGroupMBeanClass == null
                ? (ipmpGroupMBeanClass = loadClass(
                        "com.sun.cluster.agent.ipmpgroup.IpmpGroupMBean"))
                : ipmpGroupMBeanClass, ipmpGroupName, refresh);
    }

    // ---------------------- adapter ----------------------------------
    /**
	 * Add an netif adapter
	 * 
	 * @param nodeName
	 *            node name
	 * @param ipmpGroupName
	 *            the ipmpGroup where put the adapter
	 * @param adapterName
	 *            the name of the adapter to add
	 * @param testAddress
	 *            test address to use
	 * @param standby
	 *            if the adapter is standby
	 * @param force
	 *            if the command is forced
	 * @param ipV4
	 *            if the ip version IPV4 is required
	 * @param ipV6
	 *            if the ip version IPV6 is required
	 * @return the exitStatus
	 * @throws CommandExecutionException
	 *             Command exception thrown by remote command execution
	 * @throws IllegalArgumentException
	 *             The specified MBean is not registered
	 */
    public static ExitStatus[] addNetifAdapter(RequestContext requestContext,
        String nodeName, String ipmpGroupName, String adapterName,
        String testAddress, boolean standby, boolean force, boolean ipV4,
        boolean ipV6) throws CommandExecutionException, IOException,
        IllegalArgumentException {
        String endPoint = SpmUtil.getNodeEndpoint(requestContext, nodeName);
        // The endpoint is resolved first because getIpmpGroup does not resolve it itself.
        IpmpGroupMBean ipmpMbean = getIpmpGroup(requestContext, endPoint, false,
                ipmpGroupName);
        return ipmpMbean.addAdapter(adapterName, ipV4, ipV6, testAddress,
            standby, force);
    }

    /**
	 * move a netif adapter to another ipmpgroup
	 * 
	 * @param nodeName
	 *            node name
	 * @param adapterKeyName
	 *            the unique id of the adapter
	 * @param ipmpGroupNewName
	 *            the ipmpgroup the adapter is moved to
	 * @param force
	 *            if the command is forced
	 * @param ipV4
	 *            if the ip version IPV4 is required
	 * @param ipV6
	 *            if the ip version IPV6 is required
	 * @return the exit status
	 * @throws IOException
	 *             for any I/O Error
	 * @throws IllegalArgumentException
	 *             The specified MBean is not registered
	 */
    public static ExitStatus[] moveNetifAdapter(RequestContext requestContext,
        String nodeName, String adapterKeyName, String ipmpGroupNewName,
        boolean force, boolean ipV4, boolean ipV6)
        throws CommandExecutionException, IOException, IllegalArgumentException {
        // getNetifAdapter rejects offline nodes, unplumbed adapters and adapters with no group. A
        // move therefore starts only from an adapter already in a group.
        NodeAdapterMBean adapterMBean = getNetifAdapter(requestContext, nodeName,
                false, adapterKeyName);
        return adapterMBean.changeIpmpGroup(ipmpGroupNewName, ipV4, ipV6, force);
    }

    /**
	 * edit a netif adapter
	 * 
	 * @param nodeName
	 *            node name
	 * @param adapterKeyName
	 *            the unique id of the adapter
	 * @param testAddress
	 *            test address to use
	 * @param standby
	 *            if the adapter is standby
	 * @param force
	 *            if the command is forced
	 * @return the exit status
	 * @throws IOException
	 *             for any I/O Error
	 * @throws IllegalArgumentException
	 *             The specified MBean is not registered
	 */
    public static ExitStatus[] editNetifAdapter(RequestContext requestContext,
        String nodeName, String adapterKeyName, String testAddress,
        boolean standby, boolean force) throws CommandExecutionException,
        IOException, IllegalArgumentException {
        NodeAdapterMBean adapterMBean = getNetifAdapter(requestContext, nodeName,
                false, adapterKeyName);
        return adapterMBean.editAdapter(testAddress, standby, force);
    }

    /**
	 * edit the ipmpgroup of a netif adapter
	 * 
	 * @param nodeName
	 *            node name
	 * @param adapterKeyName
	 *            the unique id of the adapter
	 * @param testAddress
	 *            test address to use
	 * @param standby
	 *            if the adapter is standby
	 * @param force
	 *            if the command is forced
	 * @param ipV4
	 *            if the ip version IPV4 is required
	 * @param ipV6
	 *            if the ip version IPV6 is required.
	 * @param oldIpV4
	 *            old value of the ip version IPV4 is required
	 * @param oldIpV6
	 *            old value of the ip version IPV6 is required.
	 * @return the exit status
	 * @throws IOException
	 *             for any I/O Error
	 * @throws IllegalArgumentException
	 *             The specified MBean is not registered
	 */
    public static ExitStatus[] editIpmpGroup(RequestContext requestContext,
        String nodeName, String adapterKeyName, String testAddress,
        boolean standby, boolean force, boolean ipV4, boolean ipV6,
        boolean oldIpV4, boolean oldIpV6) throws CommandExecutionException,
        IOException, IllegalArgumentException {
        NodeAdapterMBean adapterMBean = getNetifAdapter(requestContext, nodeName,
                false, adapterKeyName);
        // The adapter's current group is read from the same proxy. It is passed along with the new
        // and old version flags.
        return adapterMBean.editIpmpGroup(testAddress, standby, force, ipV4,
            ipV6, oldIpV4, oldIpV6, adapterMBean.getIpmpGroup());
    }

    /**
	 * remove a netif adapter
	 * 
	 * @param nodeName
	 *            node name
	 * @param adapterKeyName
	 *            the unique id of the adapter
	 * @param force
	 *            if the command is forced
	 * @param ipV4
	 *            if the ip version IPV4 is required
	 * @param ipV6
	 *            if the ip version IPV6 is required
	 * @return the exit status
	 * @throws IOException
	 *             for any I/O Error
	 * @throws IllegalArgumentException
	 *             The specified MBean is not registered
	 */
    public static ExitStatus[] removeNetifAdapter(
        RequestContext requestContext, String nodeName, String adapterKeyName,
        boolean force, boolean ipV4, boolean ipV6)
        throws CommandExecutionException, IOException, IllegalArgumentException {
        NodeAdapterMBean adapterMBean = getNetifAdapter(requestContext, nodeName,
                false, adapterKeyName);
        return adapterMBean.removeFromIpmpGroup(ipV4, ipV6, force);
    }

    /**
	 * return the adapter mbean. The adapter is supposed to have an Ipmpgroup.
	 * 
	 * @param nodeName
	 *            node name use for the endpoint
	 * @param refresh
	 *            if the proxy has to be refreshed
	 * @param adapterKeyName
	 *            the unique id
	 * @return the proxy
	 * @throws IOException
	 *             any I/O error
	 * @throws IllegalArgumentException
	 *             - if the node is offline - if isplumbed is false => it
	 *             should be plumbed - if ipmp group is null => it should be
	 *             defined
	 */
    public static NodeAdapterMBean getNetifAdapter(
        RequestContext requestContext, String nodeName, boolean refresh,
        String adapterKeyName) throws IOException, IllegalArgumentException {
        // The node is checked before any proxy is requested, so an offline node is reported as
        // IllegalArgumentException.
        if (SpmUtil.isNodeOnline(requestContext, nodeName) == false)
            throw new IllegalArgumentException("can't connect, node reboot");
        NodeAdapterMBean mBeanProxy = (NodeAdapterMBean) (MBeanModel
            .getMBeanProxy(requestContext,
                SpmUtil.getNodeEndpoint(requestContext, nodeName),
                nodeAdapterMBeanClass == null
                    ? (nodeAdapterMBeanClass = loadClass(
                            "com.sun.cluster.agent.transport.NodeAdapterMBean"))
                    : nodeAdapterMBeanClass, adapterKeyName, refresh));
        // Callers rely on these two checks: every proxy returned is plumbed and has a non-null
        // group.
        if (mBeanProxy.isPlumbed() == false)
            throw new IllegalArgumentException("adapter should plumbed");
        if (mBeanProxy.getIpmpGroup() == null)
            throw new IllegalArgumentException("ipmp group should be defined");
        return mBeanProxy;
    }

    /**
	 * Retrieves the proxies for the existing adapters currently registered on
	 * the specified node that have an ipmpgroup.
	 * 
	 * @param nodeName
	 *            node name
	 * @param refresh
	 *            if the proxy has to be refreshed
	 * @param ipmpGroupName
	 *            if we want all the adapters that belongs to this ipmpgroup. If
	 *            null, take them all
	 * @return a List of NodeAdapterMBean, empty if the node is offline
	 * @throws IOException
	 *             if any I/O Error
	 */
    public static List getNetifAdapters(RequestContext requestContext,
        String nodeName, boolean refresh, String ipmpGroupName)
        throws IOException {
        // An offline node gives an empty list, not an exception.
        if (SpmUtil.isNodeOnline(requestContext, nodeName) == false)
            return new ArrayList(0);
        String endpoint = SpmUtil.getNodeEndpoint(requestContext, nodeName);
        QueryExp query = null;
        // With no name, initialSubString with an empty prefix matches any adapter whose IpmpGroup
        // is a string. Adapters with a null group are left out.
        if (ipmpGroupName != null)
            query = Query.eq(Query.attr("IpmpGroup"),
                    Query.value(ipmpGroupName));
        else
            query = Query.initialSubString(Query.attr("IpmpGroup"),
                    new StringValueExp(""));
        return MBeanModel.getMBeanProxies(requestContext, endpoint,
            nodeAdapterMBeanClass == null
                ? (nodeAdapterMBeanClass = loadClass(
                        "com.sun.cluster.agent.transport.NodeAdapterMBean"))
                : nodeAdapterMBeanClass, refresh, query);
    }

    /**
	 * Retrieves the proxies for the faulted adapters of an ipmpgroup
	 * currently registered on the specified node.
	 * 
	 * @param nodeName
	 *            node name
	 * @param refresh
	 *            if the proxy has to be refreshed
	 * @return a List of NodeAdapterMBean, empty if the node is offline
	 * @throws IOException
	 *             if any I/O Error
	 */
    public static List getFaultedNetifAdapters(RequestContext requestContext,
        String nodeName, boolean refresh) throws IOException {
        if (SpmUtil.isNodeOnline(requestContext, nodeName) == false)
            return new ArrayList(0);
        String endpoint = SpmUtil.getNodeEndpoint(requestContext, nodeName);
        /*
		 * Just select the adapters that have an IpmpGroup attribute
		 */
        QueryExp query = null;
        // An empty prefix matches any string value, so this only requires that the adapter has a
        // group.
        query = Query.initialSubString(Query.attr("IpmpGroup"),
                new StringValueExp(""));
        // faulted ones have FlagFAILED==true or FlagRUNNING==false
        QueryExp query_b = Query.eq(Query.attr("FlagFAILED"),
                Query.value(true));
        QueryExp query_c = Query.eq(Query.attr("FlagRUNNING"),
                Query.value(false));
        // faulted = adapter faulted and not offline
        QueryExp query_f = Query.and(Query.eq(Query.attr("FlagOFFLINE"),
                    Query.value(false)),
                Query.and(query, Query.or(query_b, query_c)));
        // Full filter: FlagOFFLINE false AND in a group AND (FlagFAILED true OR FlagRUNNING
        // false). For example, a failed adapter that is offline is not returned.
        return MBeanModel.getMBeanProxies(requestContext, endpoint,
            nodeAdapterMBeanClass == null
                ? (nodeAdapterMBeanClass = loadClass(
                        "com.sun.cluster.agent.transport.NodeAdapterMBean"))
                : nodeAdapterMBeanClass, refresh, query_f);
    }

    /**
     * Uses the same filter as getFaultedNetifAdapters but returns instance names instead of
     * proxies; the two queries must be kept in step. An offline node gives an empty set.
     */
    public static Set getFaultedNetifAdapterNames(RequestContext requestContext,
        String nodeName) throws IOException {
        if (SpmUtil.isNodeOnline(requestContext, nodeName) == false)
            return new HashSet(0);
        String endpoint = SpmUtil.getNodeEndpoint(requestContext, nodeName);
        /*
		 * Just select the adapters that have an IpmpGroup attribute
		 */
        QueryExp query = null;
        query = Query.initialSubString(Query.attr("IpmpGroup"),
                new StringValueExp(""));
        // faulted ones have FlagFAILED==true or FlagRUNNING==false
        QueryExp query_b = Query.eq(Query.attr("FlagFAILED"),
                Query.value(true));
        QueryExp query_c = Query.eq(Query.attr("FlagRUNNING"),
                Query.value(false));
        // faulted = adapter faulted and not offline
        QueryExp query_f = Query.and(Query.eq(Query.attr("FlagOFFLINE"),
                    Query.value(false)),
                Query.and(query, Query.or(query_b, query_c)));
        return MBeanModel.getInstanceNames(requestContext, endpoint,
            nodeAdapterMBeanClass == null
                ? (nodeAdapterMBeanClass = loadClass(
                        "com.sun.cluster.agent.transport.NodeAdapterMBean"))
                : nodeAdapterMBeanClass, query_f);
    }

    /**
	 * return the list of available adapter
	 * 
	 * @param nodeName
	 *            node name
	 * @param refresh
	 *            if the proxies have to be refreshed
	 * @throws IOException
	 *             any I/O error
	 */
    public static List getAvailableNodeAdapters(RequestContext requestContext,
        String nodeName, boolean refresh) throws IOException {
        // Transport adapters of this node. nodeName serves both as the place to ask and as the
        // node filter.
        List clusterAdapters = TransportCommand.getAdapters(requestContext, nodeName,
                false, nodeName);
        // building the adapternames that belongs to the cluster already
        java.util.Map clusterAdaptersName = new HashMap(clusterAdapters.size());
        Iterator iter = clusterAdapters.iterator();
        while (iter.hasNext()) {
            ClusterAdapterMBean adapter = (ClusterAdapterMBean) (iter.next());
            // The map is used only as a name set; its values are unused placeholders.
            clusterAdaptersName.put(adapter.getName(), "");
        }
        List netifAdapterProxies = MBeanModel.getMBeanProxies(requestContext,
                SpmUtil.getNodeEndpoint(requestContext, nodeName),
                nodeAdapterMBeanClass == null
                    ? (nodeAdapterMBeanClass = loadClass(
                            "com.sun.cluster.agent.transport.NodeAdapterMBean"))
                    : nodeAdapterMBeanClass, true, null);
        List result = new ArrayList(netifAdapterProxies.size());
        iter = netifAdapterProxies.iterator();
        while (iter.hasNext()) {
            NodeAdapterMBean adapter = (NodeAdapterMBean) (iter.next());
            /*
			 * exclude adapters of the cluster transport, plumbed adapters
			 * with FlagDEPRECATED = true and FlagNOFAILOVER = true, plumbed
			 * private adapters, logical adapters and adapters already in an
			 * ipmpgroup
			 */
            if ((clusterAdaptersName.containsKey(adapter.getName()) == false) &&
                    (!((adapter.isPlumbed() == true) &&
                            (adapter.isFlagDEPRECATED() == true) &&
                            (adapter.isFlagNOFAILOVER() == true))) &&
                    !((adapter.isPlumbed() == true) &&
                            (adapter.isFlagPRIVATE() == true)) &&
                    (adapter.isLogical() == false) && !isIpmp(adapter)) {
                result.add(adapter);
            }
        }
        return result;
    }

    /**
     * Any Throwable while reading the group, including a failed remote call, counts as "no group".
     * Such an adapter is still listed as available.
     */
    private static boolean isIpmp(NodeAdapterMBean adapterMBean) {
        try {
            return (adapterMBean.getIpmpGroup() != null);
        } catch (Throwable thr) {
            return false;
        }
    }

    /**
	 * return the plumbed adapters whose interface name begins with the given
	 * adapter name, split into test adapters and logical adapters
	 * 
	 * @param nodeName
	 *            node name
	 * @param refresh
	 *            if the proxies have to be refreshed
	 * @param adapterName
	 *            e.g. qfe
	 * @return List[] where List[0] is the list of test adapters and
	 *         List[1] is the list of logical adapters.
	 * @throws IOException
	 *             any I/O error
	 */
    public static List[] getNetifTestAndLogicalAdapters(
        RequestContext requestContext, String nodeName, boolean refresh,
        String adapterName) throws IOException {
        // Two empty lists are returned, so callers can always index [0] and [1].
        if (SpmUtil.isNodeOnline(requestContext, nodeName) == false)
            return new List[] {new ArrayList(0), new ArrayList(0)};
        String endpoint = SpmUtil.getNodeEndpoint(requestContext, nodeName);
        // returns the plumbed adapters that possesses as a basename the
        // adapter name
        QueryExp query = Query.and(Query.eq(Query.attr("Plumbed"),
                    Query.value(true)),
                Query.initialSubString(Query.attr("InterfaceName"),
                    new StringValueExp(adapterName)));
        // initialSubString on InterfaceName is a prefix match: adapterName "qfe" selects "qfe0",
        // "qfe1" and any other name that starts with "qfe".
        List netifAdapterProxies = MBeanModel.getMBeanProxies(requestContext,
                endpoint,
                nodeAdapterMBeanClass == null
                    ? (nodeAdapterMBeanClass = loadClass(
                            "com.sun.cluster.agent.transport.NodeAdapterMBean"))
                    : nodeAdapterMBeanClass, refresh, query);
        List logical = new ArrayList(netifAdapterProxies.size());
        List test = new ArrayList(netifAdapterProxies.size());
        Iterator iter = netifAdapterProxies.iterator();
        while (iter.hasNext()) {
            NodeAdapterMBean testAdapter = (NodeAdapterMBean) (iter.next());
            // The test check comes first, so an adapter flagged both DEPRECATED and NOFAILOVER
            // goes to test even when it is logical. Plumbed adapters that fit neither list are
            // dropped.
            if ((testAdapter.isFlagDEPRECATED() == true) &&
                    (testAdapter.isFlagNOFAILOVER() == true)) {
                // test adapters
                test.add(testAdapter);
            } else if (testAdapter.isLogical() == true) {
                // logical adapter
                logical.add(testAdapter);
            }
        } // while
        // The order is fixed: index 0 holds the test adapters and index 1 the logical adapters.
        List[] result = new List[2];
        result[0] = test;
        result[1] = logical;
        return result;
    }

    /**
	 * Manages the return codeS and international them
	 */
    private static void internationalizeExitstatus(ExitStatus[] exitStatus) {
        // An empty array is left untouched. Only the last status is examined, and only when its
        // return code is 0.
        if (exitStatus.length > 0) {
            // we got the last exit status
            ExitStatus status = exitStatus[exitStatus.length - 1];
            // if success
            if ((status.getReturnCode().intValue() == 0)) {
                String[] cmdExecuted = status.getCmdExecuted();
                if (cmdExecuted.length > 0) {
                    // we got the last command executed
                    String command = cmdExecuted[cmdExecuted.length - 1];
                    // w don't take into account the previous one
                    int beginIndexFile = command.lastIndexOf("/etc/hostname");
                    // lastIndexOf picks the final "/etc/hostname" occurrence. For example, for
                    // "echo x > /etc/hostname.qfe0", endCommand is "echo x > " and file is
                    // "/etc/hostname.qfe0", which becomes the argument of the localized message.
                    if (beginIndexFile != -1) {
                        String file = command.substring(beginIndexFile,
                                command.length());
                        String endCommand = command.substring(0,
                                beginIndexFile);
                        // update the the exit status
                        String newCommand = endCommand +
                            SpmUtil.getCCI18N().getMessage(
                                "netif.command.sucess.file.message",
                                new String[] {file});
                        // The new text is written into the array returned by getCmdExecuted;
                        // nothing is returned.
                        cmdExecuted[cmdExecuted.length - 1] = newCommand;
                    }
                }
            } // success
        }
    }

    /**
	 * notify if an adapter is in ipv4 state.
	 * 
	 * @param nodeName
	 *            node name
	 * @param adapterName
	 *            e.g. qfe
	 * @return boolean true if the adapter is in ipv4 false otherwise
	 * @throws IOException
	 *             any I/O error
	 */
    public static boolean isFlagIPV4(RequestContext requestContext,
        String nodeName, String adapterName) throws IOException {
        boolean result = false;
        try {
            ExitStatus[] statuses = NetifCommand.getIpmpGroupManager(
                requestContext, nodeName).isFlagIPV4(adapterName);
            // Only the first status decides, and return code 0 means IPv4. A
            // CommandExecutionException leaves the result false, while an IOException still
            // propagates.
            if ((statuses[0].getReturnCode().intValue() != 0))
                result = false;
            else
                result = true;
        } catch (CommandExecutionException cmdExc) {

        }
        return result;
    }

    /**
	 * notify if an adapter is in ipv6 state.
	 * 
	 * @param nodeName
	 *            node name
	 * @param adapterName
	 *            e.g. qfe
	 * @return boolean true if the adapter is in ipv6 false otherwise
	 * @throws IOException
	 *             any I/O error
	 */
    public static boolean isFlagIPV6(RequestContext requestContext,
        String nodeName, String adapterName) throws IOException {
        boolean result = false;
        try {
            ExitStatus[] statuses = NetifCommand.getIpmpGroupManager(
                requestContext, nodeName).isFlagIPV6(adapterName);
            // Same rule as isFlagIPV4: return code 0 of the first status means IPv6, and a command
            // failure gives false.
            if ((statuses[0].getReturnCode().intValue() != 0))
                result = false;
            else
                result = true;
        } catch (CommandExecutionException cmdExc) {

        }
        return result;
    }

    /**
	 * return the ip address associated to the host name
	 */
    public static String getIpAddress(String hostName)
        throws UnknownHostException, SecurityException {
        String addresse = InetAddress.getByName(hostName).toString();
        return addresse.substring(addresse.indexOf('/') + 1);
    }

    /**
     * These fields have no initializer and start null. The ternaries above fill them on first use.
     */
    static Class ipmpGroupManagerMBeanClass;
    static Class ipmpGroupMBeanClass;
    static Class nodeAdapterMBeanClass;

    /**
     * A missing class becomes NoClassDefFoundError, an unchecked Error, so callers need not
     * declare ClassNotFoundException.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
