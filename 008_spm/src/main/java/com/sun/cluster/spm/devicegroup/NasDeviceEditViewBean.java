/*
 * A form that edits a NAS device's login, password and exported file systems. beginDisplay fills
 * the login and export list from a snapshot of the device's MBean; the password is never filled
 * in. The add button checks the login, splits the export list, and asks the NAS manager MBean to
 * remove the device and add it back under the same name and vendor with the new values. The exit
 * statuses of both calls are shown on the device's property page. Every step carries the device
 * name in the page session.
 */
package com.sun.cluster.spm.devicegroup;

import com.iplanet.jato.model.DefaultModel;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.agent.devicegroup.NasDeviceMBean;
import com.sun.cluster.agent.devicegroup.NasDeviceManagerMBean;
import com.sun.cluster.spm.common.GenericAddViewBean;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.util.StringUtil;
import com.sun.web.ui.view.html.CCTextField;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletException;

/**
 * Form that changes the login, password and exported file systems of a NAS
 * device. The device is removed and added again with the new values.
 */
public class NasDeviceEditViewBean extends GenericAddViewBean {

    // Page Name
    public static final String PAGE_NAME = "NasDeviceEdit"; // NOI18N

    // URL of the .jsp
    public static final String DISPLAY_URL =
        "/jsp/devicegroup/NasDeviceEdit.jsp"; // NOI18N

    // Children
    public static final String CHILD_LOGIN_VALUE = "LoginValue"; // NOI18N
    public static final String CHILD_PASSWORD_VALUE = "PasswordValue"; // NOI18N
    public static final String CHILD_EXPORT_LIST_VALUE = "ExportListValue"; // NOI18N

    /**
     * Backs all three text fields; beginDisplay also treats a login value already held here as a
     * sign that the form is filled.
     */
    private DefaultModel defaultModel = new DefaultModel();

    public NasDeviceEditViewBean() {
        super(PAGE_NAME);
        setDefaultDisplayURL(DISPLAY_URL);
        enablePageTitle();
        enableCommandResult();
        enableSelectionError();
        registerChildren();
    }

    protected void genericAddRegisterChildren() {
        registerChild(CHILD_LOGIN_VALUE, CCTextField.class);
        registerChild(CHILD_PASSWORD_VALUE, CCTextField.class);
        registerChild(CHILD_EXPORT_LIST_VALUE, CCTextField.class);
    }

    protected View genericAddCreateChild(String name) {
        if (name.equals(CHILD_LOGIN_VALUE) ||
            name.equals(CHILD_PASSWORD_VALUE) ||
            name.equals(CHILD_EXPORT_LIST_VALUE)) {
            CCTextField field = new CCTextField(this, defaultModel, name, null);
            // Only the password field is masked.
            field.setPassword(name.equals(CHILD_PASSWORD_VALUE));
            return field;
        }
        throw new IllegalArgumentException("Invalid child name [" + name + "]");
    }

    /**
     * Fills the form with the current values of the device, the first time
     * it is shown.
     */
    public void beginDisplay(DisplayEvent event) throws ModelControlException {
        super.beginDisplay(event);

        String nasDeviceName = recoverStringAttribute("nasDeviceName");
        setPageSessionAttribute("nasDeviceName", nasDeviceName);
        // Once the model holds a login, the device is not read again, so values already in the
        // form are not overwritten.
        if (defaultModel.getValue(CHILD_LOGIN_VALUE) != null) {
            return;
        }
        // The message argument for the error texts below.
        String params[] = { nasDeviceName };
        try {
            NasDeviceMBean nasDevice = (NasDeviceMBean)
                MBeanModel.getMBeanSnapshotProxy(getRequestContext(),
                    getClusterEndpoint(), NasDeviceMBean.class,
                    nasDeviceName);
            defaultModel.setValue(CHILD_LOGIN_VALUE, nasDevice.getLoginName());
            // Joined with ", ", which the split in handleAddButtonRequest turns back into items.
            defaultModel.setValue(CHILD_EXPORT_LIST_VALUE, StringUtil.join(
                nasDevice.getExportedFilesystems(),
                DeviceGroupUtil.STRING_DELIMITER));
        } catch (IllegalArgumentException illegalArgumentException) {
            forwardToNoElementError(
                    getCCI18N().getMessage("devicegroup.operation.get.iae", params), // NOI18N
                    illegalArgumentException);
        } catch (IOException ioException) {
            forwardToCommunicationError(
                    getCCI18N().getMessage("devicegroup.operation.get.ioe", params), // NOI18N
                    ioException);
        }
    }

    /**
     * Removes the device and adds it again with the values of the form;
     * the result is shown on the device's property page.
     */
    public void handleAddButtonRequest(RequestInvocationEvent event)
        throws ServletException, IOException, ModelControlException {

        String nasDeviceName = recoverStringAttribute("nasDeviceName");
        String params[] = { nasDeviceName };
        String login = (String) defaultModel.getValue(CHILD_LOGIN_VALUE);
        String password = (String) defaultModel.getValue(CHILD_PASSWORD_VALUE);
        String exportList =
            (String) defaultModel.getValue(CHILD_EXPORT_LIST_VALUE);

        // A blank login stops the edit before anything is removed.
        if (login == null || login.trim().length() == 0) {
            forwardToSelectionError(this,
                "devicegroup.operation.login.invalid"); // NOI18N
            return;
        }
        List exports = new ArrayList();
        if (exportList != null) {
            // Splits on runs of commas and whitespace, e.g. "/a, /b" gives ["/a", "/b"]. A leading
            // separator gives an empty first item, which the length check below drops.
            String[] items = exportList.split("[,\\s]+"); // NOI18N
            for (int i = 0; i < items.length; i++) {
                if (items[i].length() > 0) {
                    exports.add(items[i]);
                }
            }
        }

        // Declared outside the try so the CommandExecutionException handler can tell from it
        // whether removal had already finished.
        List result = new ArrayList();
        try {
            NasDeviceMBean nasDevice = (NasDeviceMBean)
                MBeanModel.getMBeanProxy(getRequestContext(),
                    getClusterEndpoint(), NasDeviceMBean.class,
                    nasDeviceName);
            // Read before removal because addNasDevice needs the vendor and the device is gone
            // afterwards.
            String vendor = nasDevice.getVendor();
            NasDeviceManagerMBean manager = (NasDeviceManagerMBean)
                MBeanModel.getMBeanProxy(getRequestContext(),
                    getClusterEndpoint(), NasDeviceManagerMBean.class, null);

            // Removal runs first; if it throws, result stays empty.
            result.addAll(Arrays.asList(
                manager.removeNasDevice(nasDeviceName)));
            // The login is trimmed, but the password is passed as entered.
            result.addAll(Arrays.asList(manager.addNasDevice(nasDeviceName,
                vendor, login.trim(), password,
                (String[]) exports.toArray(new String[exports.size()]),
                true)));

            // The property page gets the device name in its session so that it shows this device.
            GenericViewBean vb =
                getGenericViewBean(NasDevicePropertiesViewBean.class);
            vb.setPageSessionAttribute("nasDeviceName", nasDeviceName);
            forwardToCommandResult(vb, getCCI18N().getMessage(
                "devicegroup.operation.edit.success", params), // NOI18N
                (ExitStatus[]) result.toArray(new ExitStatus[result.size()]));
        } catch (CommandExecutionException cee) {
            // Once removed, the device stays removed when adding it again fails.
            forwardToCommandResult(this, getCCI18N().getMessage(result.isEmpty()
                ? "devicegroup.operation.edit.cee" // NOI18N
                : "devicegroup.operation.edit.removed", params), cee); // NOI18N
        } catch (IllegalArgumentException illegalArgumentException) {
            // An IllegalArgumentException from either proxy lookup is reported as a missing
            // device.
            forwardToNoElementError(
                    getCCI18N().getMessage("devicegroup.operation.get.iae", params), // NOI18N
                    illegalArgumentException);
        } catch (IOException ioException) {
            // Unlike beginDisplay, this is forwarded without a device-specific message.
            forwardToCommunicationError(ioException);
        } catch (Exception generalException) {
            forwardToError(generalException);
        }
    }

    /**
     * Back to the device's property page.
     */
    public void handleCancelButtonRequest(RequestInvocationEvent event)
        throws ServletException, IOException, ModelControlException {
        // Cancel changes nothing and returns to the property page with the same device name.
        GenericViewBean vb =
            getGenericViewBean(NasDevicePropertiesViewBean.class);
        vb.setPageSessionAttribute("nasDeviceName",
            recoverStringAttribute("nasDeviceName"));
        vb.forwardTo(getRequestContext());
    }

    protected String[] getTreeNodeParameters() {
        // The same page, parameter and value triple that DeviceGroupTreeNode sets on each NAS
        // device node, so the tree selects this device.
        return new String[] { DeviceGroupTreeNode.ND_PROPERTIES,
                              "nasDeviceName",
                              recoverStringAttribute("nasDeviceName") };
    }
}
