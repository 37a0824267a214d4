/*
 * Base for console pages built on JATO view beans. Subclasses switch on shared children (primary
 * and secondary masthead, page title, tabs, command-result and selection-error alerts) through the
 * enable methods, and registerChildren and createChild build those children before handing every
 * other name to genericRegisterChildren and genericCreateChild. Tabs come from a properties
 * resource whose keys give counts, views, authorizations and nested children, and each created
 * node id is mapped to a view class name so that nodeClicked can forward to it. The forward
 * helpers pass results between pages: command outcomes travel in the HTTP session and selection
 * errors in the target's page session, and the target's beginDisplay renders and clears them.
 * Error paths log a localized summary and forward to an error view bean, and beginDisplay also
 * compares tree node parameters kept in the session to decide whether the tree frame needs a
 * refresh.
 */
package com.sun.cluster.spm.common;

import com.iplanet.jato.RequestContext;
import com.iplanet.jato.RequestManager;
import com.iplanet.jato.SecurityCheckException;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.ViewBean;
import com.iplanet.jato.view.ViewBeanBase;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.spm.tree.TreeViewBean;
import com.sun.cluster.spm.util.StringUtil;
import com.sun.web.ui.common.CCI18N;
import com.sun.web.ui.model.CCNavNode;
import com.sun.web.ui.model.CCPageTitleModel;
import com.sun.web.ui.model.CCTabsModel;
import com.sun.web.ui.view.alert.CCAlertInline;
import com.sun.web.ui.view.html.CCHiddenField;
import com.sun.web.ui.view.html.CCHref;
import com.sun.web.ui.view.html.CCStaticTextField;
import com.sun.web.ui.view.masthead.CCPrimaryMasthead;
import com.sun.web.ui.view.masthead.CCSecondaryMasthead;
import com.sun.web.ui.view.pagetitle.CCPageTitle;
import com.sun.web.ui.view.tabs.CCNodeEventHandlerInterface;
import com.sun.web.ui.view.tabs.CCTabs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServerConnection;
import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

/**
 * This abstract class implements the Jato ViewBean class to provide an easy
 * access to some common Web Console features (such as : master head /page title
 * displayed on every page creation & affichage, display the command result on a
 * page ...)
 */

public abstract class GenericViewBean extends ViewBeanBase implements
		CCNodeEventHandlerInterface {

	// Children names definition
	public static final String GENERIC_MASTHEAD = "GenericMasthead";

	public static final String GENERIC_SECONDARY_MASTHEAD = "GenericSecondaryMasthead";

	public static final String GENERIC_PAGE_TITLE = "GenericPageTitle";

	public static final String GENERIC_TABS = "GenericTabs";

	/**
	 * Session attribute key for the ExitStatus array of the last command, with COMMAND_MSG holding
	 * its message; both are written by setCommand and read when the target page is displayed.
	 */
	public static final String COMMAND_RESULT = "COMMAND_RESULT";

	public static final String COMMAND_MSG = "COMMAND_MESSAGE";

	/**
	 * Page session key naming the view bean that should show the stored command result;
	 * beginDisplay compares it with getName() so a result appears only on the page it was
	 * forwarded to.
	 */
	public static final String PAGE_DISPLAYED = "PAGE_DISPLAYED";

	public static final String COMMAND_ALERT_LEVEL = "COMMAND_ALERT_LEVEL";

	public static final String CHILD_COMMAND_ALERT = "CommandResultAlert";

	public static final String SELECTION_ERROR_MSG = "SELECTION_ERROR_MESSAGE";

	public static final String CHILD_SELECTION_ERROR_ALERT = "SelectionErrorAlert";

	public static final String TREE_NODE_HIDDEN_FIELD = "TreeNodeHiddenField";

	public static final String TREE_NODE_HIDDEN_FIELD_NAME = "TreeNodeHiddenFieldName";

	/**
	 * Spacing factor for tab ids: createNavNode gives a child the id MAX_TAB_PER_LEVEL * (parentId
	 * + 1) + index.
	 */
	private static int MAX_TAB_PER_LEVEL = 1000;

	/**
	 * Maps each created tab node id (an Integer) to the view class name from its .view property.
	 * It is filled by createNavNode and read by nodeClicked, and it belongs to the instance, so it
	 * holds entries only once this bean's tabs child has been created.
	 */
	private Map id2Class = new HashMap();

	// Resource bundle
	private static final String propertiesFilename = "com/sun/cluster/spm/resources/GenericViewBean.properties";

	public final static String resourceBundleName = "com.sun.cluster.spm.resources.Resources";

	// Images
	private static String PRODUCT_IMAGE = TreeViewBean.SPM_ROOT
			+ "/banner/spm-banner-txt.gif";

	public final static String CURRENT_SELECTED_TAB = "currentSelectedTab";

	/**
	 * Properties key prefix for the tab set; a non-null value is what turns tabs on.
	 */
	private String tabsBundlePrefix = null;

	/**
	 * Replaced each time the tabs child is created; createNavNode adds nodes to it and sets its
	 * selected node.
	 */
	private CCTabsModel tabsModel = null;

	/**
	 * Loaded lazily by getProperties() from getPropertiesFilename() and used by the tabs, the page
	 * security check and the tab authorizations.
	 */
	private Properties properties = null;

	private CCI18N cci18n = null;

	/**
	 * The enable flags are read by registerChildren and createChild at the moment they run, so an
	 * enable method only takes effect if it is called before children are registered.
	 */
	private boolean mastheadEnabled = false;

	private boolean secondaryMastheadEnabled = false;

	private String secondaryMastheadName = null;

	private boolean pageTitleEnabled = false;

	private boolean commandResult = false;

	private boolean selectionError = false;

	private CCNavNode tabSelected = null;

	private String pageName = null;

	private String clusterName = null;

	/**
	 * Delimiter shared by encodeRowValues and decodeRowValues; a string must be decoded with the
	 * separator it was encoded with.
	 */
	private char separator = '#';

	/**
	 * Set after the first deserializePageAttributes call, so the framework reads page attributes
	 * only once per instance.
	 */
	private boolean alreadyDeserialized = false;

	/**
	 * HTTP session key for the last tree node parameters, which setTreeRefresh compares against
	 * the current ones.
	 */
	private static final String TNPKEY = "TNPKEY";

	protected GenericViewBean(String name) {
		super(name);

		pageName = new String(name);

		// Initialize the JMX connection
		try {
			// The connection is opened and getDefaultDomain is called on it during construction;
			// an IOException from either call is only logged at FINE and does not stop the bean
			// from being built.
			MBeanServerConnection __conn = JmxServerConnection.getConnection(
					getRequestContext(), SpmUtil.getClusterEndpoint());
			__conn.getDefaultDomain();
		} catch (IOException ioe) {
			getLogger().log(Level.FINE,
					"caught exception on connection", ioe); // $NON-NLS-1$
		}
	}

	/**
	 * Registers the standard children whose flag is set, then the three tree-refresh children that
	 * every page gets, then the subclass's own through genericRegisterChildren. Child classes are
	 * resolved through classForName and cached in the static fields at the end of the class, and
	 * both alert children share alertInlineClass.
	 */
	protected final void registerChildren() {
		if (mastheadEnabled()) {
			registerChild(GENERIC_MASTHEAD, (primaryMastheadClass == null ? (primaryMastheadClass = classForName("com.sun.web.ui.view.masthead.CCPrimaryMasthead"))
					: primaryMastheadClass));
		}
		if (secondaryMastheadEnabled()) {
			registerChild(GENERIC_SECONDARY_MASTHEAD, (secondaryMastheadClass == null ? (secondaryMastheadClass = classForName("com.sun.web.ui.view.masthead.CCSecondaryMasthead"))
					: secondaryMastheadClass));
		}
		if (pageTitleEnabled()) {
			registerChild(GENERIC_PAGE_TITLE, (pageTitleClass == null ? (pageTitleClass = classForName("com.sun.web.ui.view.pagetitle.CCPageTitle"))
					: pageTitleClass));
		}
		if (commandResultEnabled()) {
			registerChild(CHILD_COMMAND_ALERT,
					(alertInlineClass == null ? (alertInlineClass = classForName("com.sun.web.ui.view.alert.CCAlertInline"))
							: alertInlineClass));
		}

		if (selectionErrorEnabled()) {
			registerChild(CHILD_SELECTION_ERROR_ALERT,
					(alertInlineClass == null ? (alertInlineClass = classForName("com.sun.web.ui.view.alert.CCAlertInline"))
							: alertInlineClass));
		}

		if (tabsEnabled()) {
			registerChild(GENERIC_TABS, (tabsClass == null ? (tabsClass = classForName("com.sun.web.ui.view.tabs.CCTabs"))
					: tabsClass));
		}

		// Register Tree reload link and field necessary for the update of the
		// tree frame
		registerChild(
				TREE_NODE_HIDDEN_FIELD,
				hiddenFieldClass == null ? (hiddenFieldClass = classForName("com.sun.web.ui.view.html.CCHiddenField"))
						: hiddenFieldClass);
		// Registered unconditionally like the hidden field; createChild gives it the hidden
		// field's qualified name as its value.
		registerChild(
				TREE_NODE_HIDDEN_FIELD_NAME,
				staticTextFieldClass == null ? (staticTextFieldClass = classForName("com.sun.web.ui.view.html.CCStaticTextField"))
						: staticTextFieldClass);
		registerChild("ReloadPage",
				(hrefClass == null ? (hrefClass = classForName("com.sun.web.ui.view.html.CCHref"))
						: hrefClass));

		// The generic view bean register its children
		genericRegisterChildren();
	}

	/**
	 * Each standard branch is guarded by the same flag used in registerChildren, so the name of a
	 * disabled child falls through to genericCreateChild, which also handles every name not listed
	 * here.
	 */
	protected final View createChild(String name) {
		View view = null;

		if (mastheadEnabled() && name.equals(GENERIC_MASTHEAD)) {
			view = new CCPrimaryMasthead(this, null, name);

		} else if (secondaryMastheadEnabled()
				&& name.equals(GENERIC_SECONDARY_MASTHEAD)) {
			CCSecondaryMasthead sm = new CCSecondaryMasthead(this, name);
			// The secondary masthead shows the banner image found under TreeViewBean.SPM_ROOT.
			sm.setSrc(PRODUCT_IMAGE);

			view = sm;

		} else if (pageTitleEnabled() && name.equals(GENERIC_PAGE_TITLE)) {
			CCPageTitleModel model = new CCPageTitleModel();
			view = new CCPageTitle(this, model, name);

		} else if (tabsEnabled() && name.equals(GENERIC_TABS)) {
			// createNavNode fills this page's new tabs model.
			tabsModel = new CCTabsModel();

			CCTabs tabs = new CCTabs(this, tabsModel, name);

			// What is the number of tabs for this bundle
			String num = getProperties().getProperty(
					tabsBundlePrefix + ".tabs.number");
			// A missing or non-numeric count leaves nbTab at 0; the problem is logged and
			// createNavNode then adds no nodes, so the tabs model stays empty.
			int nbTab = 0;
			if (num != null) {
				try {
					nbTab = Integer.parseInt(num);
				} catch (NumberFormatException nfe) {
				}
			}
			if (nbTab == 0) {
				String msg = "Number of tabs zero or not found for "
						+ tabsBundlePrefix;
				getLogger().severe(msg);
			}

			// Starting with a null parent makes the root tabs use ids 0 to nbTab - 1.
			createNavNode(nbTab, tabsBundlePrefix, null);

			view = tabs;

		} else if (commandResultEnabled()
				&& name.equals(CHILD_COMMAND_ALERT)) {
			view = new CCAlertInline(this, name, null);
		} else if (selectionErrorEnabled()
				&& name.equals(CHILD_SELECTION_ERROR_ALERT)) {
			view = new CCAlertInline(this, name, null);

		} else if (name.equals(TREE_NODE_HIDDEN_FIELD)) {
			view = new CCHiddenField(this, name, null);

		} else if (name.equals(TREE_NODE_HIDDEN_FIELD_NAME)) {
			// JATO's getChild creates the hidden field on demand, so its qualified name is
			// available here whatever order the children are created in.
			String fieldName = getChild(TREE_NODE_HIDDEN_FIELD)
					.getQualifiedName();
			view = new CCStaticTextField(this, name, fieldName);

		} else if (name.equals("ReloadPage")) {
			view = new CCHref(this, name, null);

		} else {
			view = genericCreateChild(name);
		}

		return view;
	}

	protected void enableCommandResult() {
		commandResult = true;
	}

	protected boolean commandResultEnabled() {
		return commandResult;
	}

	protected void enableSelectionError() {
		selectionError = true;
	}

	protected boolean selectionErrorEnabled() {
		return selectionError;
	}

	protected void enableTabs(String bundlePrefix) {
		tabsBundlePrefix = bundlePrefix;
	}

	protected boolean tabsEnabled() {
		return (tabsBundlePrefix != null);
	}

	/**
	 * Returns true for every class name here; createNavNode calls it for each tab that names a
	 * view, and a false result leaves that tab out.
	 */
	public boolean isTabEnabled(String className) {
		return true;
	}

	protected void enableMasthead() {
		mastheadEnabled = true;
	}

	protected boolean mastheadEnabled() {
		return mastheadEnabled;
	}

	/**
	 * Stores the name and turns the secondary masthead on; createChild looks only at the flag.
	 */
	protected void enableSecondaryMasthead(String name) {
		secondaryMastheadName = name;
		secondaryMastheadEnabled = true;
	}

	protected boolean secondaryMastheadEnabled() {
		return secondaryMastheadEnabled;
	}

	protected void enablePageTitle() {
		pageTitleEnabled = true;
	}

	protected boolean pageTitleEnabled() {
		return pageTitleEnabled;
	}

	/**
	 * Runs the tree refresh check, then shows any pending command result or selection error. The
	 * PAGE_DISPLAYED marker is cleared once read, so a stored result is shown on one display only,
	 * and when the marker names another page the stored result is discarded through
	 * setCommand(null, null).
	 */
	public void beginDisplay(DisplayEvent event) throws ModelControlException {
		super.beginDisplay(event);
		setTreeRefresh();

		if (commandResultEnabled()) {
			String pageDisplayed = (String) getPageSessionAttribute(PAGE_DISPLAYED);
			if (pageDisplayed != null) {
				if (pageDisplayed.equals(this.getName())) {
					displayCommandResult();
				} else {
					setCommand(null, null);
				}
				setPageSessionAttribute(PAGE_DISPLAYED, null);

			}
		}

		if (selectionErrorEnabled()) {
			displaySelectionError();
		}
	}

	/**
	 * Looks up the "<pageName>.auths" property, and a page with no entry is open to everyone. When
	 * authorization fails it forwards to the error view bean with a summary and detail and then
	 * throws SecurityCheckException after the forward.
	 */
	public void securityCheck() throws SecurityCheckException {
		super.securityCheck();
		String auths = getProperties().getProperty(pageName + ".auths");
		boolean granted = true;

		if (auths != null) {
			granted = SpmUtil.isRbacAuthorized(getRequestContext(), auths,
					false);
		}

		if (!granted) {
			String msg = getCCI18N().getMessage("security.noaccess.message");
			String detail = getCCI18N().getMessage(
					"error.authorizationexception.message.summary");

			getLogger().warning(msg);

			ViewBean vb = getViewBean(errorViewBeanClass == null ? (errorViewBeanClass = classForName("com.sun.cluster.spm.error.ErrorViewBean"))
					: errorViewBeanClass);
			vb.setPageSessionAttribute("ErrorSummary", detail);
			vb.setPageSessionAttribute("ErrorDetail ", msg);

			vb.forwardTo(getRequestContext());
			throw new SecurityCheckException(msg);
		}
	}

	protected String getPropertiesFilename() {
		return propertiesFilename;
	}

	/**
	 * Open the properties file and return the associated properties, or null
	 * if the file cannot be found.
	 */
	protected Properties getProperties(String filename) throws IOException {
		Properties props = new Properties();

		// Open the properties file
		InputStream is = getClass().getClassLoader().getResourceAsStream(
				filename);

		// A missing resource gives null rather than an empty Properties, while an IOException
		// during loading propagates to the caller.
		if (is == null) {
			return null;
		}
		props.load(is);
		is.close();
		return props;
	}

	/**
	 * Lazily load the properties file of this view bean.
	 */
	private synchronized Properties getProperties() {
		// Loads once and keeps the object even when loading fails. After a logged IOException,
		// later lookups see an empty or partly filled Properties that returns null for missing
		// keys, and the load is not retried.
		if (properties == null) {
			String filename = getPropertiesFilename();
			try {
				properties = new Properties();
				InputStream is = getClass().getClassLoader()
						.getResourceAsStream(filename);
				properties.load(is);
				is.close();
			} catch (IOException ioe) {
				String msg = "Unable to load properties file "
						+ filename;
				getLogger().severe(msg);
			}
		}

		return properties;
	}

	/**
	 * Recover string attribute value by looking in each scope possible. This
	 * method test first the presence of the critical string in the page session
	 * then in the request, and finally in the session.
	 *
	 */
	protected String recoverStringAttribute(String key) {
		RequestContext rc = getRequestContext();
		// getSession(true) creates an HTTP session if there is none, so the session lookup below
		// always has a session to read.
		HttpSession session = rc.getRequest().getSession(true);
		String value = null;

		// Present ?
		value = (String) getPageSessionAttribute(key);

		// Page session first
		if (value != null) {
			setPageSessionAttribute(key, value);
			return value;
		}
		// Request next
		value = rc.getRequest().getParameter(key);
		if (value != null) {
			// Whichever scope supplies the value, it is copied into the page session, so the next
			// request to this page finds it at the first step even if the parameter is no longer
			// sent; null means no scope had it.
			setPageSessionAttribute(key, value);
			return value;
		}
		// Otherwise must be put in session
		value = (String) session.getAttribute(key);
		if (value != null) {
			setPageSessionAttribute(key, value);
			return value;
		}

		return value;
	}

	/**
	 * Gets the request context, falling back to the one held by the
	 * RequestManager.
	 *
	 * @return Current context
	 */
	public RequestContext getRequestContext() {
		// Falls back to the RequestManager's context when this bean has none and stores it on the
		// bean so later calls find it directly; the result can still be null.
		RequestContext rq = super.getRequestContext();

		if (rq == null) {
			rq = RequestManager.getRequestContext();
		}

		if (rq != null) {
			super.setRequestContext(rq);
		}

		return rq;
	}

	public CCI18N getCCI18N() {
		if (cci18n == null) {
			// Created on first use and reused afterwards, bound to the request context current at
			// that moment.
			cci18n = new CCI18N(getRequestContext(), resourceBundleName);
		}

		return cci18n;
	}

	/**
	 * Fetched from SpmUtil and cached; a null result is not cached, so the lookup is repeated on
	 * the next call.
	 */
	protected synchronized String getClusterName() {
		if (clusterName == null) {
			clusterName = SpmUtil.getClusterName();
		}

		return clusterName;
	}

	protected String getClusterEndpoint() {
		return SpmUtil.getClusterEndpoint();
	}

	/**
	 * Called last by registerChildren so subclasses can add their own children.
	 */
	abstract protected void genericRegisterChildren();

	/**
	 * Called by createChild for every name it does not handle itself, including the names of
	 * standard children whose flag is off.
	 */
	abstract protected View genericCreateChild(String name);

	/**
	 * Handler for the ReloadPage link; it forwards the request to this same page to show it again.
	 */
	public void handleReloadPageRequest(RequestInvocationEvent event)
			throws ServletException, IOException {

		forwardTo(getRequestContext());
	}

	/**
	 * Turns the clicked tab id into a view class name through id2Class, lets
	 * initPageSessionAttributes prepare the target, and forwards to it; a class name that cannot
	 * be loaded sends the user to the error page.
	 */
	public void nodeClicked(RequestInvocationEvent event, int nodeId) {
		// Look up the view bean registered for this tab

		String viewName = (String) id2Class.get(new Integer(nodeId));

		try {
			ViewBean vb = getViewBean(Class.forName(viewName));

			initPageSessionAttributes(vb, nodeId);

			// Earlyforward
			vb.forwardTo(getRequestContext());

		} catch (ClassNotFoundException cnfe) {
			forwardToError(viewName, cnfe);

		}
	}

	/**
	 * Does nothing here; it runs in nodeClicked after the target view bean is obtained and before
	 * the forward, which is where page session values for the target can be set.
	 */
	public void initPageSessionAttributes(ViewBean vb, int nodeId) {
		return;
	}

	/**
	 * Leaves summary or detail untouched when null, and a null value gives the alert level
	 * "warning".
	 */
	private void setSelectionAlert(String summary, String detail,
			String value) {

		CCAlertInline alert = (CCAlertInline) getChild(CHILD_SELECTION_ERROR_ALERT);

		if (summary != null) {
			alert.setSummary(summary);
		}
		if (detail != null) {
			alert.setDetail(detail);
		}
		if (value != null) {
			alert.setValue(value);
		} else {
			alert.setValue("warning"); // $NON-NLS-1$
		}
	}

	/**
	 * Logs the localized unexpected-error summary, followed by " : " and the detail when one is
	 * given, and forwards to the error view bean without setting its summary or detail attributes.
	 */
	public void forwardToError(String detail) {

		// 1st i18n this and track the error with some standard messages
		String msg = getCCI18N().getMessage(
				"error.unexpectedexception.message.summary");
		if (detail == null) {
			detail = msg;
		} else {
			detail = msg + " : " + detail;
		}
		getLogger().warning(detail);

		ViewBean vb = getViewBean(errorViewBeanClass == null ? (errorViewBeanClass = classForName("com.sun.cluster.spm.error.ErrorViewBean"))
				: errorViewBeanClass);
		vb.forwardTo(getRequestContext());

		return;
	}

	/**
	 * Same as forwardToError(String) but logs the exception with its stack trace; a null exception
	 * delegates to that method.
	 */
	public void forwardToError(String detail, Exception e) {

		// If the exception is null, try with the detail
		if (e == null) {
			forwardToError(detail);
			return;
		}

		// 1st i18n this and track the error with some standard messages
		String msg = getCCI18N().getMessage(
				"error.unexpectedexception.message.summary");
		if (detail == null) {
			detail = msg;
		} else {
			detail = msg + " : " + detail;
		}
		getLogger().log(Level.WARNING, detail, e);

		ViewBean vb = getViewBean(errorViewBeanClass == null ? (errorViewBeanClass = classForName("com.sun.cluster.spm.error.ErrorViewBean"))
				: errorViewBeanClass);
		vb.forwardTo(getRequestContext());

		return;
	}

	/**
	 * Logs only the localized summary together with the exception, then forwards to the error
	 * page.
	 */
	public void forwardToError(Exception e) {
		// 1st i18n this and track the error with some standard messages
		String msg = getCCI18N().getMessage(
				"error.unexpectedexception.message.summary");
		getLogger().log(Level.WARNING, msg, e);

		ViewBean vb = getViewBean(errorViewBeanClass == null ? (errorViewBeanClass = classForName("com.sun.cluster.spm.error.ErrorViewBean"))
				: errorViewBeanClass);
		vb.forwardTo(getRequestContext());

		return;
	}

	/**
	 * Unlike forwardToError, passes both the summary and the combined detail to the error view
	 * bean through its page session before forwarding.
	 */
	public void forwardToCommunicationError(String detail, IOException ioe) {
		// 1st i18n this and track the error with some standard messages
		String msg = getCCI18N().getMessage(
				"error.communicationexception.message.summary");
		if (detail == null) {
			detail = msg;
		} else {
			detail = msg + " : " + detail;
		}
		getLogger().log(Level.WARNING, detail, ioe);

		ViewBean vb = getViewBean(errorViewBeanClass == null ? (errorViewBeanClass = classForName("com.sun.cluster.spm.error.ErrorViewBean"))
				: errorViewBeanClass);
		vb.setPageSessionAttribute("ErrorSummary", msg);
		vb.setPageSessionAttribute("ErrorDetail ", detail);
		vb.forwardTo(getRequestContext());
	}

	public void forwardToCommunicationError(IOException ioe) {
		forwardToCommunicationError(null, ioe);
	}

	/**
	 * Follows the same flow as forwardToCommunicationError with the no-element summary, but logs
	 * at FINE instead of WARNING.
	 */
	public void forwardToNoElementError(String detail,
			IllegalArgumentException iae) {
		// 1st i18n this and track the error with some standard messages
		String msg = getCCI18N().getMessage(
				"error.noelementexception.message.summary");
		if (detail == null) {
			detail = msg;
		} else {
			detail = msg + " : " + detail;
		}
		getLogger().log(Level.FINE, detail, iae);

		ViewBean vb = getViewBean(errorViewBeanClass == null ? (errorViewBeanClass = classForName("com.sun.cluster.spm.error.ErrorViewBean"))
				: errorViewBeanClass);
		vb.setPageSessionAttribute("ErrorSummary", msg);
		vb.setPageSessionAttribute("ErrorDetail ", detail);
		vb.forwardTo(getRequestContext());
	}

	public void forwardToNoElementError(IllegalArgumentException iae) {
		forwardToNoElementError(null, iae);
	}

	/**
	 * Stores the text in the target's page session and forwards; the target's beginDisplay shows
	 * it in the selection alert and clears it. If the target has selection errors off, nothing is
	 * forwarded and the caller's flow simply continues.
	 */
	public void forwardToSelectionError(GenericViewBean vb, String alertText) {
		if (vb.selectionErrorEnabled()) {
			vb.setPageSessionAttribute(SELECTION_ERROR_MSG, alertText);
			vb.forwardTo(getRequestContext());
		} else {
			getLogger().fine(
					"Can't forward the selection error, it has to be enabled in the target view bean");
		}
	}

	/**
	 * Stores the message and statuses in the HTTP session, marks the target's page session with
	 * the target's own name, and forwards; the target's beginDisplay shows the result only when
	 * that name matches its own. Nothing is forwarded if the target has command results off.
	 */
	public void forwardToCommandResult(GenericViewBean vb, String commandMsg,
			ExitStatus[] commandResult) {
		if (vb.commandResultEnabled()) {
			setCommand(commandMsg, commandResult);
			vb.setPageSessionAttribute(PAGE_DISPLAYED, vb.getName());
			vb.forwardTo(getRequestContext());
		} else {
			getLogger().fine(
					"Can't forward the command result, it has to be enabled in the target view bean");
		}
	}

	/**
	 * Variant that takes the statuses from the exception's exit status array and uses detail as
	 * the message.
	 */
	public void forwardToCommandResult(GenericViewBean vb, String detail,
			CommandExecutionException e) {
		if (vb.commandResultEnabled()) {
			getLogger().log(Level.FINE, detail, e);
			ExitStatus[] status = e.getExitStatusArray();
			setCommand(detail, status);
			vb.setPageSessionAttribute(PAGE_DISPLAYED, vb.getName());
			vb.forwardTo(getRequestContext());
		} else {
			getLogger().fine(
					"Can't forward the command result, it has to be enabled in the target view bean");
		}
	}

	/**
	 * Returns the view bean of the given class as a GenericViewBean.
	 */

	public GenericViewBean getGenericViewBean(Class genericViewBeanClass) {

		return (GenericViewBean) getViewBean(genericViewBeanClass);
	}

	/**
	 * Sets the character used to separate the encoded row values.
	 */

	protected void setRowValuesSeparator(char separator) {
		this.separator = separator;
	}

	/**
	 * Joins row values into one string with the current separator; decodeRowValues splits it again
	 * with the same separator.
	 */
	protected String encodeRowValues(String[] rowValues) {
		return (SpmUtil.encodeRowValues(rowValues, separator));
	}

	/**
	 * Restore an array of values from an encoded row line.
	 */
	protected String[] decodeRowValues(String rowValues) {
		return SpmUtil.decodeRowValues(rowValues, separator);
	}

	public static Logger getLogger() {
		return SpmUtil.getLogger();
	}

	/**
	 * Shows a pending selection error as an "error" alert and removes it from the page session, so
	 * it appears on one display only.
	 */
	private void displaySelectionError() {
		String errorText = (String) getPageSessionAttribute(SELECTION_ERROR_MSG);

		if (errorText != null) {
			setSelectionAlert(errorText, null, "error");
			setPageSessionAttribute(SELECTION_ERROR_MSG, null);
		}
	}

	/**
	 * Builds the command alert from the statuses stored in the session. With no statuses only the
	 * message, if any, is shown. Otherwise the level starts at "info" and is set to "error" by any
	 * status that failed or did not run, and it is never set back, while each status in turn
	 * overwrites the summary.
	 */
	private void displayCommandResult() {
		ExitStatus[] exitStatus = getCommandResult();
		String commandMsg = getCommandMsg();

		CCAlertInline alert = (CCAlertInline) getChild(CHILD_COMMAND_ALERT);
		if ((exitStatus == null) || (exitStatus.length == 0)) {
			if (commandMsg != null) {
				alert.setSummary(commandMsg);
				alert.setDetail("missing.operation.output");
			}
			return;
		}

		alert.setValue("info"); // $NON-NLS-1$

		// Example with no message: return codes 1 then 0 give level "error" from the first status
		// but summary "action.success.summary" from the last; codes 0 then 1 give "error" and
		// "action.error.executed.summary".
		for (int i = 0; i < exitStatus.length; i++) {
			if (exitStatus[i].getReturnCode() == null) {
				alert.setValue("error"); // $NON-NLS-1$
				alert
						.setSummary((commandMsg == null) ? "action.error.notExecuted.summary"
								: commandMsg);
			} else if (exitStatus[i].getReturnCode().intValue() == 0) {
				alert.setSummary((commandMsg == null) ? "action.success.summary"
						: commandMsg);
			} else {
				alert.setValue("error"); // $NON-NLS-1$
				alert
						.setSummary((commandMsg == null) ? "action.error.executed.summary"
								: commandMsg);
			}
		}

		StringBuffer buf = new StringBuffer();

		ExitStatus commandSave = null;

		// The detail is HTML: a spacer, then the command line of each status that ran, escaped
		// with StringUtil.escape because it is inserted as markup.
		buf
				.append("<div><img src=\"/com_sun_web_ui/images/other/dot.gif\""); // $NON-NLS-1$
		buf.append("width=\"10\" height=\"2\" alt=\"\"/></div>"); // $NON-NLS-1$

		// commandSave ends up holding the last status whether or not it ran, while statuses with a
		// null return code are skipped in the display.
		for (int i = 0; i < exitStatus.length; i++) {
			ExitStatus commandStatus = exitStatus[i];
			commandSave = commandStatus;

			if (commandStatus.getReturnCode() == null) {
				continue;
			}

			// Show the command
			if (i != 0) {
				// The break goes before every status after index 0, so when the first status is
				// skipped the next one still starts with a break.
				buf.append("<br>"); // $NON-NLS-1$
			}
			buf.append("<span class=\"LblLev2Txt\">"); // $NON-NLS-1$
			buf.append(getCCI18N().getMessage("action.commandInvoked.label"));
			buf.append(" </span>"); // $NON-NLS-1$
			buf
					.append("<span style=\"color:#000;font-family:monospace;font-weight:normal;\">"); // $NON-NLS-1$
			buf.append(StringUtil.escape(StringUtil.join(commandStatus
					.getCmdExecuted(), " "))); // $NON-NLS-1$
			buf.append("</span>"); // $NON-NLS-1$
		}

		// Eventually add any error messages
		if ((commandSave.getReturnCode() != null)
				&& (commandSave.getReturnCode().intValue() != 0)) {
			// Only the last status's error strings are listed, and only when that status ran with
			// a non-zero code; exitStatus is non-empty at this point, so commandSave is set.
			List msgs = commandSave.getErrStrings();
			if (msgs != null) {
				buf
						.append("<div><img src=\"/com_sun_web_ui/images/other/dot.gif\""); // $NON-NLS-1$
				buf.append("width=\"10\" height=\"2\" alt=\"\"/></div>"); // $NON-NLS-1$

				buf.append("<span class=\"LblLev2Txt\">"); // $NON-NLS-1$
				buf.append(getCCI18N().getMessage("action.errorMessage.label"));
				buf.append(" </span><br>"); // $NON-NLS-1$
				buf
						.append("<span style=\"color:#000;font-family:monospace;font-weight:normal;\">"); // $NON-NLS-1$
				for (int i = 0; i < msgs.size(); i++) {
					if (i != 0) {
						buf.append("<br>"); // $NON-NLS-1$
					}
					// String.valueOf turns a null entry into the text "null" before escaping.
					buf.append(StringUtil.escape(String.valueOf((String) msgs.get(i))));
				}
				buf.append("</span>"); // $NON-NLS-1$
			}
		}

		if (buf.length() == 0) {
			alert.setDetail("missing.operation.output");
		} else {

			alert.setDetail(buf.toString());
		}
	}

	/**
	 * Hands the classes, choices, command and messages to the check choice view bean, then
	 * forwards to it.
	 */
	public void forwardToCheckChoice(CheckChoiceViewBean ccVb,
			Class cervlClass, Class templateValueClass, Map choices,
			SpmCommand command, String msg, Map confirmMsg) {

		ccVb.setCheckChoiceParameter(cervlClass, templateValueClass, choices,
				command, msg, confirmMsg);
		ccVb.forwardTo(getRequestContext());
	}

	/**
	 * Only the first call on an instance reaches the framework; later calls do nothing, so
	 * attributes already read by invokeRequestHandler are not read again.
	 */
	protected void deserializePageAttributes() {
		if (!alreadyDeserialized) {
			super.deserializePageAttributes();
		}
		alreadyDeserialized = true;
	}

	/**
	 * This method is over-ridden to deserialize the page attributes before
	 * the request handler is invoked.
	 *
	 * @return boolean indicating if processing should continue in subsequent
	 *         method handlers
	 */
	public boolean invokeRequestHandler() throws Exception {
		deserializePageAttributes();
		return super.invokeRequestHandler();
	}

	/**
	 * Builds one level of tabs from the "<bundleName>.tab<i>" properties and recurses into
	 * ".children" prefixes. A tab gets a node only if it names no view or isTabEnabled accepts its
	 * view, and its ".auths" check passes; each created node's id is mapped to its ".view" value
	 * in id2Class.
	 */
	private void createNavNode(int nbSibling, String bundleName,
			CCNavNode parent) {

		for (int i = 0; i < nbSibling; i++) {
			// Does this tab should be displayed ?
			String viewName = getProperties().getProperty(
					bundleName + ".tab" + i + ".view");
			String viewFrame = getProperties().getProperty(
					bundleName + ".tab" + i + ".view.frame");
			String viewTarget = getProperties().getProperty(
					bundleName + ".tab" + i + ".target");

			// Compute the authorisation
			String auths = getProperties().getProperty(
					bundleName + ".tab" + i + ".auths");
			boolean granted = true;
			if (auths != null) {
				granted = SpmUtil.isRbacAuthorized(getRequestContext(), auths,
						false);
			}

			CCNavNode node = null;

			if ((viewName == null) || isTabEnabled(viewName)) {
				// enabled : Create the new sibling

				// Authorisation
				if (granted) {
					int id = 0;
					// If root node, different computation for the id
					if (parent == null) {
						id = i;
						// Root nodes go straight into tabsModel and use their index as id; the
						// name, tooltip and status arguments are the property keys themselves, not
						// values read from the properties.
						node = new CCNavNode(id, bundleName + ".tab" + i
								+ ".name", bundleName + ".tab" + i
								+ ".tooltip", bundleName + ".tab" + i
								+ ".status");

						tabsModel.addNode(node);
					} else {
						// Child ids are MAX_TAB_PER_LEVEL times one more than their parent's id,
						// plus i, so they stay clear of the root ids 0..n-1 and of the children
						// of other parents. For example, parent id 2 and i = 3 give
						// 1000 * 3 + 3 = 3003.
						id = MAX_TAB_PER_LEVEL * (parent.getId() + 1) + i;
						// Child nodes are attached to their parent node rather than added to the
						// model directly.
						node = new CCNavNode(id, parent, bundleName + ".tab" + i
								+ ".name", bundleName + ".tab" + i + ".tooltip",
								bundleName + ".tab" + i + ".status");
					}

					// Does this node have children ?
					String prefixChildren = getProperties().getProperty(
							bundleName + ".tab" + i + ".children");
					// Unlike the root count in createChild, this count has no fallback: a
					// ".children" prefix needs a numeric "<prefix>.tabs.number" entry, or parseInt
					// throws NumberFormatException.
					if (prefixChildren != null) {
						// What is the number of children ?
						int nbChildren = Integer.parseInt(getProperties()
								.getProperty(
										prefixChildren + ".tabs.number"));
						createNavNode(nbChildren, prefixChildren, node);
					}

					String vN = getProperties().getProperty(
							bundleName + ".tab" + i + ".view");

					// Update Hash map
					id2Class.put(new Integer(id), vN);
				}

			}

			// If authorized, this tab is the viewbean displayed, this tab
			// is selected
			if (getClass().getName().equals(viewName) && granted) {
				// Checked for every tab, created or not: the authorized tab whose view is this
				// page's class becomes the selected node.
				tabsModel.setSelectedNode(node);
			}
		}

	}

	/**
	 * Stores the current tree node parameters in the session. Unless the request came from the
	 * tree or the parameters equal the last stored ones, it also puts their serialized form in the
	 * hidden field; a page whose getTreeNodeParameters returns null skips all of this and leaves
	 * the session value as it was.
	 */
	private void setTreeRefresh() {
		// Refresh tree
		// Retrieve the latest values for the current tree node
		String[] oldTNPKEY = (String[]) getRequestContext().getRequest()
				.getSession().getAttribute(TNPKEY);
		String[] newTNPKEY = getTreeNodeParameters();

		// Always store the new tree node parameters in the session

		if (newTNPKEY == null) {
			return; // some pages override getTreeNodeParameters
		}

		getRequestContext().getRequest().getSession().setAttribute(TNPKEY,
				newTNPKEY);
		// The session value is updated even for requests from the tree, so the next comparison is
		// made against the node the tree selected.
		if (fromTree()) {
			return; // Came from the tree
		}

		// Did the tree node change since the last time we were here?
		if (Arrays.equals(newTNPKEY, oldTNPKEY)) {
			return; // Nothing changed, no need to refresh the tree
		}

		// Update the hidden field
		CCHiddenField treeNodeHiddenField = (CCHiddenField) getChild(TREE_NODE_HIDDEN_FIELD);
		if (treeNodeHiddenField != null) {
			// Store new tree node values in hidden field
			treeNodeHiddenField.setValue(SpmUtil
					.httpSerialize(newTNPKEY));
		}
	}

	/**
	 * True when the request carries a FromTree parameter, whatever its value.
	 */
	private boolean fromTree() {
		return (getRequestContext().getRequest().getParameter(
				"FromTree") != null);
	}

	/**
	 * Returns null here, which makes setTreeRefresh do nothing for the page.
	 */
	protected String[] getTreeNodeParameters() {
		return null;
	}

	// Command result method
	private String getCommandMsg() {
		RequestContext rq = getRequestContext();
		HttpSession session = rq.getRequest().getSession(true);

		return (String) session.getAttribute(COMMAND_MSG);
	}

	private ExitStatus[] getCommandResult() {
		RequestContext rq = getRequestContext();
		HttpSession session = rq.getRequest().getSession(true);

		return (ExitStatus[]) session.getAttribute(COMMAND_RESULT);
	}

	/**
	 * Both values live in the HTTP session and are therefore seen by every page of that session;
	 * passing nulls clears the stored result.
	 */
	private void setCommand(String commandMsg, ExitStatus[] exitStatus) {
		RequestContext rq = getRequestContext();
		HttpSession session = rq.getRequest().getSession(true);

		session.setAttribute(COMMAND_RESULT, exitStatus);
		session.setAttribute(COMMAND_MSG, commandMsg);
	}

    /**
     * Perform classForName, but transform any ClassNotFoundException
     * into a NoClassDefFoundError.
     */
    static Class
    classForName(String classname) {
        Class rtn = null;

        try {
            rtn = Class.forName(classname);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
        return rtn;
    }

    // cached class objects
    static Class primaryMastheadClass;
    static Class secondaryMastheadClass;
    static Class pageTitleClass;
    static Class alertInlineClass;
    static Class tabsClass;
    static Class hiddenFieldClass;
    static Class staticTextFieldClass;
    static Class hrefClass;
    /**
     * Like the fields above it, filled on first use by the conditional expressions that resolve
     * class names, and shared by every instance of every subclass.
     */
    static Class errorViewBeanClass;
}
