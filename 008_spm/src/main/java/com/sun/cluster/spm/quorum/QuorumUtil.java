package com.sun.cluster.spm.quorum;

import com.iplanet.jato.RequestManager;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.model.CCBreadCrumbsModel;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.Query;
import javax.management.QueryExp;
import javax.management.ReflectionException;

/**
 * Static helpers that query quorum device and node MBeans on the cluster endpoint of the current
 * request.
 */
public class QuorumUtil {

    // quorum operations
    public static String MAINTENANCE_OPERATION = "Maintenance";
    public static String RESET_OPERATION = "Reset";
    public static String ADD_OPERATION = "Add";
    public static String DELETE_OPERATION = "Delete";

    // quorum name
    public static String QUORUM_NAME = "name";

    /**
     * Both are filled on first use and then reused by every helper in this class.
     */
    static Class quorumDeviceMBeanClass;
    static Class nodeMBeanClass;

    /**
     *  Returns a bread crumb model with the cluster name row.
     *  @return  CCBreadCrumbsModel Returns the bread crumb model.
     */
    public static CCBreadCrumbsModel getFirstLevelBreadCrumbs() {

	CCBreadCrumbsModel bcModel =
	    new CCBreadCrumbsModel("quorumDetail.bc.label");
	// Append cluster name
	bcModel.appendRow();
	// The single row links back to the top page and is labelled with the cluster name.
	bcModel.setValue("commandField", "BackToTopHref");
	bcModel.setValue("label", SpmUtil.getClusterName());
	bcModel.setValue("status",
			"resourcegroups.breadcrumbmouseover");
	return bcModel;
    }


    /**
     *  Get a set of offline quorums
     *
     *  @return	 Set of offline quorum device names
     */
    public static Set getInvalidQuorum() throws IOException,
	AttributeNotFoundException, InstanceNotFoundException,
	MBeanException, ReflectionException {

	// quorum query expression
	QueryExp qExp = Query.eq(Query.attr("Online"),
			Query.value(false));

	// get the attribute values
	Map attrMap = MBeanModel.getAttributeValues(
	    RequestManager.getRequestContext(), SpmUtil.getClusterEndpoint(),
	    quorumDeviceMBeanClass == null ?
	    (quorumDeviceMBeanClass = classForName(
	    "com.sun.cluster.agent.quorumdevice.QuorumDeviceMBean")) :
	    quorumDeviceMBeanClass,
	    "Name", null, qExp);

	// The query keeps only devices whose Online attribute is false, and the map values are their
	// Name attributes. Equal names collapse in the set, and the result is empty when nothing is
	// offline.
	return new HashSet(attrMap.values());
    }

    /**
     * Get total quorum votes
     *
     * @return Total number of Votes
     */
    public static int getTotalVotes() throws IOException,
	AttributeNotFoundException, InstanceNotFoundException,
	MBeanException, ReflectionException {

	return (getVotes(true));
    }

    /**
     * Get possible votes
     *
     * @return possible number of Votes
     */
    public static int getPossibleVotes() throws IOException,
	AttributeNotFoundException, InstanceNotFoundException,
	MBeanException, ReflectionException {

	return (getVotes(false));
    }

    /**
     * Get number of node and device votes
     *
     * @return int returns the number of votes
     */
    private static int getVotes(boolean currentVote) throws IOException,
	AttributeNotFoundException, InstanceNotFoundException,
	MBeanException, ReflectionException {

	// Sums device votes and node votes. For example, two nodes with 1 vote each plus one device
	// with 1 vote give 3.
	int votes = 0;

	String deviceAttr = "CurrentVotes";
	String nodeAttr = "QuorumCurrentVotes";
	// false selects the possible-vote attributes in place of the current-vote ones, for both
	// devices and nodes.
	if (!currentVote) {
	    deviceAttr = "PossibleVotes";
	    nodeAttr = "QuorumPossibleVotes";
	}

	// get the quorum device votes
	Map quorumCurrentVotes = MBeanModel.getAttributeValues(
	    RequestManager.getRequestContext(), SpmUtil.getClusterEndpoint(),
	    quorumDeviceMBeanClass == null ?
	    (quorumDeviceMBeanClass = classForName(
	    "com.sun.cluster.agent.quorumdevice.QuorumDeviceMBean")) :
		quorumDeviceMBeanClass,
	    deviceAttr, null, null);

	// get the node votes
	Map nodeCurrentVotes = MBeanModel.getAttributeValues(
	    RequestManager.getRequestContext(), SpmUtil.getClusterEndpoint(),
	    nodeMBeanClass == null ?
	    (nodeMBeanClass = classForName(
		"com.sun.cluster.agent.node.NodeMBean")) : nodeMBeanClass,
	    nodeAttr, null, null);

	// add all the votes
	quorumCurrentVotes.putAll(nodeCurrentVotes);

	// get the iterator
	Iterator iterator = quorumCurrentVotes.values().iterator();
	// After putAll, a key present in both maps is counted once, with the node's value. Every value
	// must be an Integer or the cast throws ClassCastException. Empty maps give 0.
	while (iterator.hasNext()) {
	    votes += ((Integer)iterator.next()).intValue();
	}
	return (votes);
    }

    /**
     *  Get the quorum devices that are either in inactive or active state.
     *
     *  @param  flag value of true implies an online quorum device
     *  		value of false implies an offline quorum device
     *  @return  Set of Quorum names
     */
    public static Set getNodesByStatus(boolean flag) throws IOException {

	// build the query expression
	QueryExp qExp = Query.eq(Query.attr("Online"),
		Query.value(flag));

	// get the instance names
	Set quorumNames = MBeanModel.getInstanceNames(
		RequestManager.getRequestContext(),
		SpmUtil.getClusterEndpoint(),
		quorumDeviceMBeanClass == null ?
		(quorumDeviceMBeanClass = classForName(
		"com.sun.cluster.agent.quorumdevice.QuorumDeviceMBean")) :
		quorumDeviceMBeanClass, qExp);

	// Empty when no device matches the requested Online state.
	return (quorumNames);
    }


    // Utility method to get the class of a given class name
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            // Turns a missing class into an unchecked Error so callers need not declare
            // ClassNotFoundException.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
