/*
 * Page bean for the public interfaces status page, built on GenericViewBean with page title,
 * command result and selection error enabled. It registers an inline alert, a
 * PublicInterfacesTableView and an add button through the generic register and create hooks. After
 * the base display, each display asks the table view for invalid IPMP groups and fills the alert.
 * The add button forwards to the add-interface page, and getTreeNodeParameters selects the public
 * interfaces tree node.
 */
package com.sun.cluster.spm.netif;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.agent.ipmpgroup.IpmpGroupMBean;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.web.ui.view.alert.CCAlertInline;
import com.sun.web.ui.view.html.CCButton;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;

public class PublicInterfacesStatusViewBean
    extends GenericViewBean {

    public static final String PAGE_NAME = "PublicInterfacesStatus";
    public static final String DEFAULT_DISPLAY_URL = "/jsp/netif/PublicInterfacesStatus.jsp";
    public static final String CHILD_STATUS_ALERT = "StatusAlert";
    public static final String CHILD_TABLE_VIEW = "TableView";
    public static final String CHILD_BUTTON = "AddButton";

    public PublicInterfacesStatusViewBean() {
        super(PAGE_NAME);
        // The JSP that renders this page.
        setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
        enablePageTitle();
        enableCommandResult();
        enableSelectionError();
        registerChildren();
    }

    protected void genericRegisterChildren() {

        registerChild(CHILD_STATUS_ALERT,
            ccAlertInlineClass == null ? (ccAlertInlineClass =
            loadClass("com.sun.web.ui.view.alert.CCAlertInline")) :
            ccAlertInlineClass);
        registerChild(CHILD_TABLE_VIEW,
            publicInterfacesTableViewClass == null ? (publicInterfacesTableViewClass =
            loadClass("com.sun.cluster.spm.netif.PublicInterfacesTableView")) :
            publicInterfacesTableViewClass);
        registerChild(CHILD_BUTTON, ccButtonClass ==
            null ? (ccButtonClass = loadClass(
                "com.sun.web.ui.view.html.CCButton")) : ccButtonClass);
    }

    /**
     * Unlike the container view, children get no explicit model; the table view is created with
     * true as its third argument.
     */
    protected View genericCreateChild(String name) {

        View child = null;
        if (name.equals(CHILD_STATUS_ALERT)) {
            child = new CCAlertInline(this, name, null);
        } else if (name.equals(CHILD_TABLE_VIEW)) {
            child = new PublicInterfacesTableView(this, name, true);
        } else if (name.equals(CHILD_BUTTON)) {
            child = new CCButton(this, name, null);
        } else {
            throw new IllegalArgumentException(
                "Invalid child name [" + name + "]");
        }
        return child;
    }

    public void beginDisplay(DisplayEvent event)
        throws ModelControlException {
        super.beginDisplay(event);
        // Runs after the base display so the alert is set on the already prepared page.
        showAlertStatus();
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
     * Builds the alert from the table view's invalid IPMP groups. An IOException forwards to the
     * error page and returns before the null list is used. An empty list leaves the alert unset.
     */
    private void showAlertStatus() {

        List l = null;
        try {
            PublicInterfacesTableView pbtv = (PublicInterfacesTableView)
                getChild(CHILD_TABLE_VIEW);
            l = pbtv.getInvalidIpmpGroups();
        } catch (IOException ioe) {
            forwardToError(ioe);
            return;
        }

        if (l.size() > 0) {
            CCAlertInline alert = (CCAlertInline)getChild(CHILD_STATUS_ALERT);
            alert.setValue("error");

            StringBuffer buf = new StringBuffer();
            // Joins group names with ", ", e.g. "g1, g2", with no separator after the last name.
            for (Iterator iter = l.iterator(); iter.hasNext(); ) {
                buf.append(NetifNames.getIpmpGroupName(
                    (IpmpGroupMBean) iter.next()));
                if (iter.hasNext()) {
                    buf.append(", ");
                }
            }

            String[] data = {buf.toString()};
            // One group uses message alert1, several use alert2, both with the joined names as
            // their single argument.
            if (l.size() == 1) {
                alert.setSummary("netif.publicInterfaces.status.alert1", data);
            } else {
                alert.setSummary("netif.publicInterfaces.status.alert2", data);
            }
        }
    }

    /**
     * Names the navigation tree node this page belongs to.
     */
    protected String[] getTreeNodeParameters() {
        return (new String[]{NetifTreeNode.PUBLICINTERFACES});
    }

    /**
     * Static Class caches filled lazily by genericRegisterChildren and the add handler.
     */
    static Class ccAlertInlineClass;
    static Class publicInterfacesTableViewClass;
    static Class ccButtonClass;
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
