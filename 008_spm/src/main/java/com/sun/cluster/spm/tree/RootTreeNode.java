package com.sun.cluster.spm.tree;

import com.iplanet.jato.RequestContext;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.management.services.logging.ConsoleLogService;
import com.sun.web.ui.common.CCI18N;
import com.sun.web.ui.model.CCNavNode;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RootTreeNode extends CCNavNode implements Comparator {
    // Get the file separator.
    private static String SEPARATOR = System.getProperty("file.separator");

    /*
     *  Convention for properties
     *
     *  TREE_BRANCHES - list of branch names separated by ":"
     *
     *  each branch name is followed by:
     *		- ".branch.class" to specify the class property
     *		- ".branch.rbac.auths" to specify the auths property
     *		- ".branch.ordering" to specify the ordering property
     *
     *  Example:
     *	tree.branches=branch0:branch1
     *
     *	branch0.branch.class=com.sun.cluster.spm.cluster.ClusterTreeNode
     *	branch0.branch.rbac.auths=<auth>:<auth>
     *	branch0.branch.ordering=20
     */

    public final static String BRANCH_CLASS = "branch.class";
    public final static String BRANCH_RBAC_AUTHS = "branch.rbac.auths";
    public final static String BRANCH_ORDERING = "branch.ordering";

    private final static String TREE_BRANCHES = "tree.branches";
    private static volatile SortedSet treeBranches = null;
    private static Logger logger = ConsoleLogService.getConsoleLogger();

    /* node id starts from 1 */
    private int nodeId = 1;

    /**
     * @param	request	Request context
     * @param	propFileName	Value passed on to each branch node
     * @param	i18n	Internationalization support
     * @param	nodeLabel	Root node label
     * @param	nodeValue	Root node default value
     * @param	image	Root node image path
     * @param	branchPropFile	Resource name of the branch properties
     */
    public RootTreeNode(RequestContext request, String propFileName,
	CCI18N i18n, String nodeLabel, String nodeValue, String image,
	String branchPropFile) {
	super(0, nodeLabel, null, null, true);

	// Set the node value optionally propagating FromTree param and Request
	// parameters on page panels
	setValue(nodeValue + "?" + TreeViewBean.FROM_TREE);
	setValue(TreeViewBean.NODE_PARAMETERS, nodeValue);

	// Mark this node as root
	setAsRoot();

	setImage(image);

	if (treeBranches == null) {
	    initBranches(branchPropFile);
	}

	Iterator iter = treeBranches.iterator();

	while (iter.hasNext()) {
	    try {
		Properties p = (Properties) iter.next();

		if (SpmUtil.isRbacAuthorized(request,
		    p.getProperty(BRANCH_RBAC_AUTHS), false)) {
		    Constructor constr = Class.forName(p.getProperty(BRANCH_CLASS)).getConstructor(RootTreeNode.class, RequestContext.class, String.class, CCI18N.class);

		    Object obj[] = new Object[4];
		    obj[0] = this;
		    obj[1] = request;
		    obj[2] = propFileName;
		    obj[3] = i18n;

		    CCNavNode node = (CCNavNode) constr.newInstance(obj);
		}
	    } catch (Exception e) {
		logger.log(Level.WARNING, "caught exception", e);
	    }
	}
    }

    private void initBranches(String propFileName) {
	SortedSet branches = new TreeSet(this);
	InputStream in;
	Properties prop = new Properties();

	// Load the schema in memory
	in = (this.getClass().getClassLoader()).getResourceAsStream(
	    propFileName);

	if (in == null) {
	    logger.warning("Unable to find file " + propFileName);
	    treeBranches = branches;
	    return;
	}

	try {
	    prop.load(in);
	    in.close();
	} catch (Exception e) {
	    logger.warning("Exception when loading tree properties");
	    treeBranches = branches;
	    return;
	}

	String branchName[] = prop.getProperty(TREE_BRANCHES).split(":");

	if (branchName == null) {
	    branchName = new String[0];
	}

	for (int i = 0; i < branchName.length; i++) {
	    if ((branchName[i] == null) || (branchName[i].length() == 0)) {
		continue;
	    }

	    if (logger.isLoggable(Level.FINEST)) {
		logger.finest("Tree Branch name: " + branchName[i]);
	    }

	    try {
		String classProperty = new String(branchName[i] + "." +
		    BRANCH_CLASS);

		if (prop.getProperty(classProperty) == null) {
		    logger.warning(
			"Unable to load a branch: no branch.class property for " +
			branchName[i]);
		    continue;
		}

		Properties p = new Properties();

		p.setProperty(BRANCH_CLASS, prop.getProperty(classProperty));

		p.setProperty(BRANCH_RBAC_AUTHS, prop.getProperty(branchName[i] +
		    "." + BRANCH_RBAC_AUTHS));

		String ordering = prop.getProperty(branchName[i] + "." +
		    BRANCH_ORDERING);

		if (ordering != null) {
		    p.setProperty(BRANCH_ORDERING, ordering);
		}

		branches.add(p);
	    } catch (Exception e) {
		logger.log(Level.WARNING, "caught exception", e);
	    }
	}
	treeBranches = branches;
    }

    public synchronized int getNextNodeId() {
	return nodeId++;
    }

    public int compare(Object o1, Object o2) {
	try {
	    int i1 = (new Integer(((Properties) o1).getProperty(BRANCH_ORDERING,
		"999999"))).intValue();
	    int i2 = (new Integer(((Properties) o2).getProperty(BRANCH_ORDERING,
		"999999"))).intValue();

	    if (i1 != i2) {
		return i1 - i2;
	    }

	    return ((Properties) o1).getProperty(BRANCH_CLASS).compareTo(
		((Properties) o2).getProperty(BRANCH_CLASS));
	} catch (Exception e) {
	    logger.log(Level.WARNING, "caught exception", e);
	}

	return 0;
    }

    public boolean equals(Object otherObj) {
	return (otherObj instanceof RootTreeNode);

    }

}
