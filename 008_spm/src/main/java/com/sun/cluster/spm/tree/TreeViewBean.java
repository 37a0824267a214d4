/*
 * Builds the navigation tree page and keeps its node ids and open/selected state stable across
 * requests through the HTTP session. createChild builds the root from getRootNode, gives every
 * node a session-remembered id through makeNodeIdsUnique, and wraps the model in a CCDynamicTree.
 * beginDisplay forces that child into being, then either restores saved state and yokes the tree
 * to the node matching the NodeParameters request value, or selects the root if nothing is
 * selected. Each display ends by saving the tree state back to the session, and the click and
 * reload handlers simply redisplay this page.
 */
package com.sun.cluster.spm.tree;

import com.iplanet.jato.RequestContext;
import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.ViewBeanBase;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.spm.cluster.ClusterTreeNode;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.management.services.logging.ConsoleLogService;
import com.sun.web.ui.common.CCI18N;
import com.sun.web.ui.model.CCNavNode;
import com.sun.web.ui.model.CCNavNodeInterface;
import com.sun.web.ui.model.CCTreeModel;
import com.sun.web.ui.view.html.CCHref;
import com.sun.web.ui.view.tree.CCDynamicTree;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.ServletException;

/**
 * Generic View Bean which provides tree model support.
 */
public class TreeViewBean extends ViewBeanBase {

    private static Logger logger = ConsoleLogService.getConsoleLogger();

    public static String SPM_ROOT = "/SunPlexManager";
    /**
     * Session attribute prefix; the cluster endpoint is appended, so each endpoint keeps its own
     * map of node ids.
     */
    private static final String TREE_NODE_IDS = "SpmTreeNodeIdMap:";
    public static final String FROM_TREE_KEY = "FromTree";
    public static final String FROM_TREE = FROM_TREE_KEY + "=yes";
    public static final String NODE_PARAMETERS = "NodeParameters";
    public static final String TREE_STATE_DATA = "TreeStateData";

    private final static String resourceBundleName = "com.sun.cluster.spm.resources.Resources";

    /**
     * Set only in createChild, so beginDisplay must call getChild(CHILD_TREE) before using root or
     * tree.
     */
    private RootTreeNode root = null;
    CCDynamicTree tree = null;
    CCTreeModel model;

    /**
     * Generic id child name used by this class.
     */
    public static final String CHILD_TREE = "Tree";

    /**
     * Logical name of the View.
     */
    public static final String PAGE_NAME = "Tree";

    /**
     * Path to the JSP file relative to the application deployment root.
     */
    public static final String DEFAULT_DISPLAY_URL = "/jsp/tree/" + PAGE_NAME +
	".jsp";

    /**
     * Constructor.
     */
    public TreeViewBean() {
	super(PAGE_NAME);
	setDefaultDisplayURL(DEFAULT_DISPLAY_URL);

	// Falls back to the current request context because createChild needs it to read the session
	// and build the i18n object.
	if (getRequestContext() == null) {
	    setRequestContext(RequestManager.getRequestContext());
	}

	registerChildren();
    }

    /**
     * Register child Views.
     */
    protected void registerChildren() {
	// The Class objects are looked up once and cached in the static fields declared at the end of
	// the class.
	registerChild(CHILD_TREE, ccDynamicTreeClass == null ? (ccDynamicTreeClass = classForName("com.sun.web.ui.view.tree.CCDynamicTree")) : ccDynamicTreeClass);
	registerChild("ReloadPage", ccHrefClass == null ? (ccHrefClass = classForName("com.sun.web.ui.view.html.CCHref")) : ccHrefClass);
    }

    /**
     * Subclasses can override this to change the root; this version returns a ClusterTreeNode.
     */
    protected RootTreeNode getRootNode(RequestContext request,
	String propFileName, CCI18N i18n) {

	// Root node is the cluster
	return (new ClusterTreeNode(request, propFileName, i18n));
    }

  /**
   * Instantiate child View.
   * This method is only called for Views that were registered earlier.
   */
    protected View createChild(String name) {
        if (name.equals(CHILD_TREE)) {
	    // Create rendering model
	    CCI18N i18n = new CCI18N(getRequestContext(), resourceBundleName);

	    // The endpoint is passed to the root as its property value and also names the session id
	    // map.
	    String propFileName = SpmUtil.getClusterEndpoint();
	    model = new CCTreeModel();

	    // Create and add root node to the model
	    root = getRootNode(getRequestContext(), propFileName, i18n);

	    // The map from label path to id lives in the session, so a node keeps the same id on every
	    // request.
	    Map idMap = (Map)getRequestContext().getRequest().getSession().getAttribute(TREE_NODE_IDS + propFileName);

	    if (idMap == null) {
		idMap = new HashMap();
		getRequestContext().getRequest().getSession().setAttribute(TREE_NODE_IDS +
		    propFileName, idMap);
	    }

	    // make the node id unique
	    makeNodeIdsUnique(root, "", idMap,  root.getNextNodeId());

	    model.addNode(root);

	    // Create tree child
	    tree = new CCDynamicTree(this, name, model);
	    return tree;
        } else if (name.equals("ReloadPage")) {
	    CCHref href = new CCHref(this, name, null);
	    return href;
	} else {
	    throw new IllegalArgumentException(
              "Invalid child name [" + name + "]");
        }
    }

    /**
     * Walks the tree depth first; the key of a node is its ancestors' labels joined with its own
     * label. A known key reuses its stored id. Otherwise the key's hashCode is used, with a
     * non-negative value below initId raised to initId, then stepped up by one until no other key
     * holds it. Example: hash 5, initId 12 gives 12, or 13 if 12 is already taken. Negative hashes
     * are kept as they are.
     */
    private void makeNodeIdsUnique(CCNavNodeInterface node, String label,
	Map idMap, int initId) {
	String s = label + node.getLabel();
	Integer nodeId = (Integer)idMap.get(s);

	if (nodeId == null) {
	    nodeId = new Integer(s.hashCode());

	    if ((nodeId >= 0) && (nodeId < initId)) {
		nodeId = new Integer(initId);
	    }

	    // containsValue scans the whole map, so each new id costs time linear in the number of ids
	    // already given.
	    while (idMap.containsValue(nodeId)) {
		 nodeId = new Integer(nodeId.intValue() + 1);
	    }

	    idMap.put(s, nodeId);
	}

	node.setId(nodeId);

	List children = node.getChildren();

	// Leaf nodes may return null children; the recursion stops there.
	if (children == null) {
	    return;
	}

	Iterator iter = children.iterator();

	while (iter.hasNext()) {
	    CCNavNodeInterface child = (CCNavNodeInterface)iter.next();
	    makeNodeIdsUnique(child, s, idMap, initId);
	}
    }

    public void beginDisplay(DisplayEvent event)
	throws ModelControlException {
	super.beginDisplay(event);
	// The tree and its root are made with the child.
	getChild(CHILD_TREE);

	// Present when the request came from a tree node link; RootTreeNode stores this value on each
	// node under NODE_PARAMETERS.
	String nodeParameters = getRequestContext().getRequest().getParameter(
	    NODE_PARAMETERS);

	if (nodeParameters != null) {
	    Map treeStateData = getStateDataFromSession();

	    // Saved state is applied only when it records a selected node.
	    if ((treeStateData != null) &&
		(treeStateData.get("SelectedNode") != null)) {
		tree.setStateData(treeStateData);
	    }

	    String parameters[] = (String[])SpmUtil.httpDeserialize(
		nodeParameters);

	    CCNavNode yoked = yokeNode(root, parameters);

	    if (yoked != null) {
		tree.yokeTo(yoked);
	    }
	} else if (tree.getModel().getSelectedNode() == null) {
	    tree.getModel().setSelectedNode(root);
	}

	// At the end save the current state data in session
	setStateDataInSession(tree.getStateData());
    }

    /**
     * Each event only redisplays the page; the tree state survives because beginDisplay saves it
     * in the session.
     */
    public void nodeClicked(RequestInvocationEvent ev, int index, String label) {
	forwardTo(getRequestContext());
    }

    public void turnerClicked(RequestInvocationEvent ev, int index, String state) {
	forwardTo(getRequestContext());
    }

    public void handleReloadPageRequest(RequestInvocationEvent event)
	throws ServletException, IOException {
	forwardTo(getRequestContext());
    }

    /**
     * Preorder search, and the first match wins. A node's parameters may be stored as one String,
     * which is wrapped into a one-element array so Arrays.equals can compare it. A node with no
     * parameters matches when params is also null.
     */
    private CCNavNode yokeNode(CCNavNode node, String params[]) {
	Object nodeParams = node.getValue(NODE_PARAMETERS);
	String p[] = null;

	if (nodeParams != null) {
	    p = (nodeParams instanceof String) ? new String[] {
		(String)nodeParams
	    } : (String[])nodeParams;
	}

	if (Arrays.equals(params, p)) {
	    return node;
	}

	if (node.getChildren() == null) {
	    return null;
	}

	Iterator iter = node.getChildren().iterator();

	while (iter.hasNext()) {
	    CCNavNode child = yokeNode((CCNavNode)iter.next(), params);

	    if (child != null) {
		return child;
	    }
	}

	return null;
    }

    private Map getStateDataFromSession() {
	// Unlike the id map, this attribute is not keyed by endpoint, so one session shares one tree
	// state.
	Map treeStateData =  (Map)getRequestContext().getRequest().getSession().getAttribute(TREE_STATE_DATA);
	return treeStateData;
    }

    private void setStateDataInSession(Map treeStateData) {
	getRequestContext().getRequest().getSession().setAttribute(
	    TREE_STATE_DATA, treeStateData);
    }

  static Class ccDynamicTreeClass;
  static Class ccHrefClass;
  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError so static callers need no
   * try block.
   */
  static Class classForName(String x0) {
    try {
      return Class.forName(x0);
    } catch(ClassNotFoundException x1) {
      throw new NoClassDefFoundError(x1.getMessage());
    }
  }

}
