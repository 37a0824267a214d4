/*
 * Hosts the public interfaces page content in status or configuration mode: a breadcrumb back to
 * the cluster, an inline alert, an add button and a PublicInterfacesTableView. The status flag
 * fixed at construction picks the parent page's title and help text and gates
 * beginWithConfigurationDisplay. In status mode, beginDisplay asks the table view for invalid IPMP
 * groups and fills the alert. The request handlers forward to the cluster status page or the
 * add-interface page.
 */
package com.sun.cluster.spm.netif;

import com.iplanet.jato.model.DefaultModel;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.RequestHandlingViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.ChildDisplayEvent;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.agent.ipmpgroup.IpmpGroupMBean;
import com.sun.cluster.spm.cluster.ClusterStatusViewBean;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.web.ui.model.CCBreadCrumbsModel;
import com.sun.web.ui.model.CCPageTitleModelInterface;
import com.sun.web.ui.view.alert.CCAlertInline;
import com.sun.web.ui.view.breadcrumb.CCBreadCrumbs;
import com.sun.web.ui.view.html.CCButton;
import com.sun.web.ui.view.html.CCHref;
import com.sun.web.ui.view.pagetitle.CCPageTitle;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;

public class PublicInterfacesContainerView
    extends RequestHandlingViewBase {

    public static final String CHILD_BACKTOCLUSTER_HREF = "BackToCluster";
    public static final String CHILD_BREADCRUMB = "BreadCrumb";
    public static final String CHILD_STATUS_ALERT = "StatusAlert";
    public static final String CHILD_ADDBUTTON = "AddButton";
    public static final String CHILD_TABLE_VIEW = "TableView";
    public static final String VIEW_NAME = "ContainerView";

    /**
     * One model shared by the back-to-cluster href, the status alert and the add button.
     */
    private DefaultModel defaultModel = new DefaultModel();
    /**
     * Breadcrumb model that beginDisplay fills with a single link back to the cluster.
     */
    private CCBreadCrumbsModel bcModel = new CCBreadCrumbsModel();
    /**
     * True selects status mode (status title and alert); false selects configuration mode.
     */
    private boolean status;
    private GenericViewBean genericViewBean = null;

    public PublicInterfacesContainerView(View parentView, String name,
        boolean status) {
        super(parentView, name);
        this.status = status;
        registerChildren();
    }

    protected void registerChildren() {

        registerChild(CHILD_STATUS_ALERT,
            ccAlertInlineClass == null ? (ccAlertInlineClass =
                loadClass("com.sun.web.ui.view.alert.CCAlertInline"))
                : ccAlertInlineClass);
        registerChild(CHILD_BREADCRUMB, ccBreadCrumbsClass ==
            null ? (ccBreadCrumbsClass = loadClass(
                "com.sun.web.ui.view.breadcrumb.CCBreadCrumbs")) :
            ccBreadCrumbsClass);
        registerChild(CHILD_BACKTOCLUSTER_HREF, ccHrefClass ==
            null ? (ccHrefClass = loadClass(
                "com.sun.web.ui.view.html.CCHref")) : ccHrefClass);
        registerChild(CHILD_ADDBUTTON, ccButtonClass ==
            null ? (ccButtonClass = loadClass(
                "com.sun.web.ui.view.html.CCButton")) : ccButtonClass);
        registerChild(CHILD_TABLE_VIEW,
            publicInterfacesTableViewClass == null ?
            (publicInterfacesTableViewClass = loadClass(
                "com.sun.cluster.spm.netif.PublicInterfacesTableView")) :
            publicInterfacesTableViewClass);
    }

    protected View createChild(String name) {

        if (name.equals(CHILD_TABLE_VIEW)) {
            // The table view is always created with true as its third argument, whatever this
            // view's status flag is.
            return new PublicInterfacesTableView(this, name, true);
        } else if (name.equals(CHILD_BREADCRUMB)) {
            return new CCBreadCrumbs(this, bcModel, name);
        } else if (name.equals(CHILD_BACKTOCLUSTER_HREF)) {
            return new CCHref(this, defaultModel, name, null);
        } else if (name.equals(CHILD_STATUS_ALERT)) {
            return new CCAlertInline(this, defaultModel, name, null);
        } else if (name.equals(CHILD_ADDBUTTON)) {
            return new CCButton(this, defaultModel, name, null);
        } else {
            throw new IllegalArgumentException(
                "Invalid child name [" + name + "]");
        }

    }

    public void beginDisplay(DisplayEvent event)
        throws ModelControlException {
        super.beginDisplay(event);

        // Set the values of the controls
        bcModel.setCurrentPageLabel("netif.publicInterfaces.bcname");
        // Adds one breadcrumb row. Its command field is "/" + "ContainerView" + "/" +
        // "BackToCluster" = "/ContainerView/BackToCluster", naming this view's BackToCluster
        // child, which handleBackToClusterRequest handles. The label is the cluster name.
        bcModel.appendRow();
        bcModel.setValue("commandField",
            "/" + VIEW_NAME + "/" + CHILD_BACKTOCLUSTER_HREF);
        bcModel.setValue("label",
            SpmUtil.getClusterName());
        bcModel.setValue("status", "");

        // The title belongs to the parent view bean's "GenericPageTitle" child, which must be a
        // CCPageTitle for this cast to succeed.
        CCPageTitleModelInterface model = ((CCPageTitle)(getParentViewBean().
            getChild("GenericPageTitle"))).getModel();

        if (status) {
            model.setPageTitleText("netif.publicInterfaces.status.title");
            model.setPageTitleHelpMessage("netif.publicInterfaces.status.help");
        } else {
            model.setPageTitleText("netif.publicInterfaces.configuration.title");
            model.setPageTitleHelpMessage("netif.publicInterfaces.configuration.help");
        }


        if (status) {
            showAlertStatus();
        }

    }

    /**
     * JATO calls this for the matching conditional region of the page and shows that region only
     * when it returns true, that is in configuration mode.
     */
    public boolean beginWithConfigurationDisplay(ChildDisplayEvent e) {
        return !status;
    }

    public void handleBackToClusterRequest(RequestInvocationEvent event)
        throws ServletException, IOException {
        ClusterStatusViewBean vb = (ClusterStatusViewBean)
            getViewBean(clusterStatusViewBeanClass ==
            null ? (clusterStatusViewBeanClass = loadClass(
                "com.sun.cluster.spm.cluster.ClusterStatusViewBean"))
                : clusterStatusViewBeanClass);
        vb.forwardTo(getRequestContext());
    }

    public void handleAddButtonRequest(RequestInvocationEvent event)
        throws ServletException, IOException, ModelControlException {
        AddPublicInterfaceViewBean vb = (AddPublicInterfaceViewBean)
            getViewBean(addPublicInterfaceViewBeanClass ==
            null ? (addPublicInterfaceViewBeanClass = loadClass(
                "com.sun.cluster.spm.netif.AddPublicInterfaceViewBean")) :
            addPublicInterfaceViewBeanClass);
        vb.forwardTo(getRequestContext());
    }

    /**
     * Gets the invalid groups from the table view. An IOException sends the user to the error page
     * and returns before l, still null, is used. With no invalid groups the alert is left unset.
     */
    private void showAlertStatus() {

        List l = null;
        try {
            PublicInterfacesTableView pbtv = (PublicInterfacesTableView)
                getChild(CHILD_TABLE_VIEW);
            l = pbtv.getInvalidIpmpGroups();
        } catch (IOException ioe) {
            getGenericViewBean().forwardToError(ioe);
            return;
        }

        if (l.size() > 0) {
            CCAlertInline alert = (CCAlertInline)getChild(CHILD_STATUS_ALERT);
            // "error" sets the alert's type.
            alert.setValue("error");

            StringBuffer buf = new StringBuffer();
            // Joins group names with ", ", e.g. groups g1 and g2 give "g1, g2", with no separator
            // after the last name.
            for (Iterator iter = l.iterator(); iter.hasNext(); ) {
                buf.append(NetifNames.getIpmpGroupName(
                    (IpmpGroupMBean) iter.next()));
                if (iter.hasNext()) {
                    buf.append(", ");
                }
            }

            String[] data = {buf.toString()};
            // One group uses the singular message alert1, more use alert2; both get the joined
            // names as their argument.
            if (l.size() == 1) {
                alert.setSummary("netif.publicInterfaces.status.alert1", data);
            } else {
                alert.setSummary("netif.publicInterfaces.status.alert2", data);
            }
        }
    }

    /**
     * Casts the parent view bean once and keeps it for later calls.
     */
    private GenericViewBean getGenericViewBean() {
        if (genericViewBean == null) {
            genericViewBean = (GenericViewBean)getParentViewBean();
        }
        return genericViewBean;
    }

    /**
     * Static Class caches filled on first use by registerChildren and the handlers.
     */
    static Class ccAlertInlineClass;
    static Class ccBreadCrumbsClass;
    static Class ccHrefClass;
    static Class ccButtonClass;
    static Class publicInterfacesTableViewClass;
    static Class clusterStatusViewBeanClass;
    static Class addPublicInterfaceViewBeanClass;

    /**
     * Turns a ClassNotFoundException into the unchecked NoClassDefFoundError.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
