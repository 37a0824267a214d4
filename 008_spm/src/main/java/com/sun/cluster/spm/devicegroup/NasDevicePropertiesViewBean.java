/*
 * Shows one NAS device's properties as read-only text and handles its delete and edit buttons.
 * Each entry point gets the device name from recoverStringAttribute("nasDeviceName") rather than
 * from a field, because the nasDevice proxy is only set while beginDisplay runs. beginDisplay
 * fetches a snapshot proxy for that name and copies its getters into the static text children. The
 * delete handler calls the manager MBean and forwards to the device group status page, or to an
 * error page if it fails. The edit handler forwards to the edit page and hands the name on as a
 * page session attribute.
 */
package com.sun.cluster.spm.devicegroup;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.ViewBean;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.agent.devicegroup.NasDeviceMBean;
import com.sun.cluster.agent.devicegroup.NasDeviceManagerMBean;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.util.StringUtil;
import com.sun.web.ui.view.html.CCButton;
import com.sun.web.ui.view.html.CCStaticTextField;
import com.sun.web.ui.view.pagetitle.CCPageTitle;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * This class represents the property page for the Nas device. This page
 * displays a list of all the properties associated with the nas device.
 */
public class NasDevicePropertiesViewBean extends GenericViewBean {

    // Page Name
    public static final String PAGE_NAME = "NasDeviceProperties"; // NOI18N

    // URL of the .jsp
    public static final String DISPLAY_URL =
        "/jsp/devicegroup/NasDeviceProperties.jsp"; // NOI18N

    // Children

    // edit button
    public static final String DG_PROPERTIES_EDIT_BUTTON =
        "DGPropertyEditButton";

    // delete button
    public static final String ND_DELETE_BUTTON =
        "NDDeleteButton";

    // general
    public static final String DG_PROPERTIES_STATICTEXT = "StaticText"; // NOI18N

    // General
    public static final String ND_PROPERTIES_NAME = "NDName"; // NOI18N
    /**
     * Each of these child names is registered in genericRegisterChildren and must also be accepted
     * by genericCreateChild, or creating the child throws.
     */
    public static final String DG_PROPERTIES_DEVICE_TYPE =
        "DeviceType"; // NOI18N
    public static final String DG_PROPERTIES_VENDOR =
        "Vendor"; // NOI18N
    public static final String DG_PROPERTIES_LOGIN =
        "Login"; // NOI18N
    public static final String DG_PROPERTIES_PASSWD =
        "Passwd"; // NOI18N
    public static final String DG_PROPERTIES_EXPORT_LIST =
        "ExportList"; // NOI18N


    /**
     * Instance of the Nas Device
     */
    private NasDeviceMBean nasDevice = null;

    /**
     * Constructor
     */
    public NasDevicePropertiesViewBean() {

        // The page name is passed to the superclass constructor, which Java requires to run before
        // the other set-up calls.
        super(PAGE_NAME);

        setDefaultDisplayURL(DISPLAY_URL);
        enableCommandResult();
        enablePageTitle();
        // Registration runs last in the constructor, after the display URL is set and the command
        // result and page title features are enabled.
        registerChildren();
    }

    /**
     * Register all the children
     */
    protected void genericRegisterChildren() {

        // All seven text children share CCStaticTextField, so genericCreateChild builds them in
        // one branch.
        registerChild(DG_PROPERTIES_STATICTEXT,
                      CCStaticTextField.class);
        registerChild(ND_PROPERTIES_NAME,
                      CCStaticTextField.class);
        registerChild(DG_PROPERTIES_DEVICE_TYPE,
                      CCStaticTextField.class);
        registerChild(DG_PROPERTIES_VENDOR,
                      CCStaticTextField.class);
        registerChild(DG_PROPERTIES_LOGIN,
                      CCStaticTextField.class);
        registerChild(DG_PROPERTIES_PASSWD,
                      CCStaticTextField.class);
        registerChild(DG_PROPERTIES_EXPORT_LIST,
                      CCStaticTextField.class);

        // The two button names here match the handleDGPropertyEditButtonRequest and
        // handleNDDeleteButtonRequest handlers.
        registerChild(DG_PROPERTIES_EDIT_BUTTON, CCButton.class);
        registerChild(ND_DELETE_BUTTON, CCButton.class);
    }

    /**
     * Create the child for the view bean
     * @param name name of the child
     * @return the child
     */
    protected View genericCreateChild(String name) {

        View child = null;

        // The two buttons are tested first and the seven text fields second; any other name
        // reaches the final else.
        if (name.equals(DG_PROPERTIES_EDIT_BUTTON) ||
            name.equals(ND_DELETE_BUTTON)) {

            child = new CCButton(this, name, null);
        } else if (name.equals(DG_PROPERTIES_STATICTEXT) ||
                   name.equals(ND_PROPERTIES_NAME) ||
                   name.equals(DG_PROPERTIES_DEVICE_TYPE) ||
                   name.equals(DG_PROPERTIES_VENDOR) ||
                   name.equals(DG_PROPERTIES_LOGIN) ||
                   name.equals(DG_PROPERTIES_PASSWD) ||
                   name.equals(DG_PROPERTIES_EXPORT_LIST)) {

            child = new CCStaticTextField(this, name, null);

        } else {
            // An unknown child name throws an exception instead of returning a null child.
            throw new IllegalArgumentException("Invalid child name [" +
                                               name + "]");
        }
        return child;
    }

    /**
     * This method is performed before the display occurs. It looks up the
     * properties of the specified Nas device and displays them.
     * @param event The DisplayEvent
     **/
    public void beginDisplay(DisplayEvent event)
        throws ModelControlException {

        // The superclass display set-up runs before any child is fetched or filled.
        super.beginDisplay(event);

        // Initialize the page title model
        String nasDeviceName = recoverStringAttribute("nasDeviceName");

        // The device name fills the placeholder in the localized page title message.
        String args[] = { nasDeviceName };
        ((CCPageTitle)getChild("GenericPageTitle"))
            .getModel()
            .setPageTitleText( getCCI18N().getMessage("devicegroup.properties.pageTitle.title", args)); // NOI18N

        // An IllegalArgumentException from the lookup or getters goes to the no-element error page
        // and an IOException to the communication error page. Any other exception goes to the
        // generic error page, and that broad catch must come after the narrower ones.
        try {

            // get the MBeans in our snapshot
            nasDevice = (NasDeviceMBean)MBeanModel.getMBeanSnapshotProxy(
                    getRequestContext(),
                    getClusterEndpoint(),
                    NasDeviceMBean.class,
                    nasDeviceName);

            ((CCStaticTextField)getChild(ND_PROPERTIES_NAME)).setValue(nasDevice.getName());
            ((CCStaticTextField)getChild(DG_PROPERTIES_DEVICE_TYPE)).setValue(nasDevice.getType());
            ((CCStaticTextField)getChild(DG_PROPERTIES_VENDOR)).setValue(nasDevice.getVendor());
            ((CCStaticTextField)getChild(DG_PROPERTIES_LOGIN)).setValue(nasDevice.getLoginName());
            ((CCStaticTextField)getChild(DG_PROPERTIES_PASSWD)).setValue("********"); // NOI18N

            CCStaticTextField   staticText = (CCStaticTextField)getChild(DG_PROPERTIES_EXPORT_LIST);
            // The exported filesystems are joined into one string with
            // DeviceGroupUtil.STRING_DELIMITER; two entries "a" and "b" give "a", the delimiter,
            // then "b".
            String exportList = 
                StringUtil.join(nasDevice.getExportedFilesystems(), DeviceGroupUtil.STRING_DELIMITER);
            // A null or empty join result shows the localized "devicegroup.empty" message, so the
            // field is never left blank.
            if ((exportList == null) || (exportList.equals(""))) { // NOI18N
                staticText.setValue(getCCI18N().getMessage("devicegroup.empty"));
            } else {
                staticText.setValue(exportList);
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            String params[] = { nasDeviceName };
            forwardToNoElementError(
                    getCCI18N().getMessage("devicegroup.operation.get.iae", params), // NOI18N
                    illegalArgumentException );
        } catch (IOException ioException) {
            String params[] = { nasDeviceName };
            forwardToCommunicationError(
                    getCCI18N().getMessage("devicegroup.operation.get.ioe", params),  // NOI18N
                    ioException );
        } catch (Exception generalException) {
            forwardToError(generalException);
        }
    }

    /**
     * Forwards to the Status page and passes the command result to the Status
     * page ViewBean and displays it in a CommandResult region.
     */
    public void handleNDDeleteButtonRequest(RequestInvocationEvent event)
        throws ServletException, IOException {

        // The name is recovered again here because a button request does not run beginDisplay, so
        // nasDevice may not be set.
        String nasDeviceName = recoverStringAttribute("nasDeviceName");

        // The status page is looked up before the removal so the success path can forward straight
        // to it.
        GenericViewBean statusViewBean = (GenericViewBean)getViewBean(
                DeviceGroupStatusViewBean.class);
        ExitStatus[] result = null;
        String params[] = { nasDeviceName };

        try {
            // Removal goes through the manager MBean, looked up with a null name, and not through
            // the per-device snapshot proxy used for display.
            NasDeviceManagerMBean agent = (NasDeviceManagerMBean)MBeanModel.getMBeanProxy(
                    getRequestContext(),
                    getClusterEndpoint(),
                    NasDeviceManagerMBean.class,
                    null);

            // The ExitStatus array returned by the removal is passed on and shown in the status
            // page's command result region.
            result = agent.removeNasDevice(nasDeviceName);
            forwardToCommandResult(statusViewBean,
                    getCCI18N().getMessage("devicegroup.operation.deleteNas.success", params), result); // NOI18N
        } catch (CommandExecutionException cee) {
            // A failed command forwards back to this same page, which shows the exception in its
            // own command result region.
            forwardToCommandResult(this,
                    getCCI18N().getMessage("devicegroup.operation.deleteNas.cee", params), cee); // NOI18N
        } catch (IllegalArgumentException illegalArgumentException) {
            // The remaining catches map exceptions to error pages as beginDisplay does, but use
            // the deleteNas message keys.
            forwardToNoElementError(
                    getCCI18N().getMessage("devicegroup.operation.deleteNas.iae", params), // NOI18N
                    illegalArgumentException );
        } catch (IOException ioException) {
            forwardToCommunicationError(
                    getCCI18N().getMessage("devicegroup.operation.deleteNas.ioe", params), // NOI18N
                    ioException );
        } catch (Exception generalException) {
            forwardToError(generalException);
        }
    }

    public void handleDGPropertyEditButtonRequest(RequestInvocationEvent event)
        throws ServletException, IOException {

        String nasDeviceName = recoverStringAttribute("nasDeviceName");
        // The edit page does not get the name from this page's attributes; it receives a copy set
        // on its page session just below.
        ViewBean nasEditViewBean = getViewBean(NasDeviceEditViewBean.class);

        // pass the device name on to the edit page
        nasEditViewBean.setPageSessionAttribute("nasDeviceName", nasDeviceName);
        // Control passes to the edit page within the same request context.
        nasEditViewBean.forwardTo(getRequestContext());
    }

    protected String[] getTreeNodeParameters() {
        // The tree node parameters are, in order, the node id, the attribute key and that key's
        // current value, so the navigation tree can select this device's node.
        String[] params = {DeviceGroupTreeNode.ND_PROPERTIES,
                             "nasDeviceName",
                             recoverStringAttribute("nasDeviceName") };
        return params;
    }

}
