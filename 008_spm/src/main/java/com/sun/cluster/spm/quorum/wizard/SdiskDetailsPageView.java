package com.sun.cluster.spm.quorum.wizard;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.Model;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.DisplayField;
import com.iplanet.jato.view.RequestHandlingViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.iplanet.jato.view.html.OptionList;
import com.sun.cluster.agent.devicegroup.DeviceGroupMBean;
import com.sun.cluster.agent.quorumdevice.QuorumDeviceMBean;
import com.sun.cluster.spm.common.GenericWizardModel;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.cluster.spm.common.SpmUtil;
import com.sun.cluster.spm.devicegroup.DeviceGroupUtil;
import com.sun.web.ui.model.CCPropertySheetModel;
import com.sun.web.ui.model.wizard.WizardEvent;
import com.sun.web.ui.view.alert.CCAlertInline;
import com.sun.web.ui.view.html.CCDropDownMenu;
import com.sun.web.ui.view.html.CCHiddenField;
import com.sun.web.ui.view.html.CCHref;
import com.sun.web.ui.view.html.CCStaticTextField;
import com.sun.web.ui.view.propertysheet.CCPropertySheet;
import com.sun.web.ui.view.wizard.CCWizardPage;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.management.Query;
import javax.management.QueryExp;
import javax.servlet.ServletException;

/**
 * Represents the Select Quorum Device page in the "Add Quorum Device Wizard".
 * The required information from the user constitute the value of the Shared
 * Device Name. The page also allows the user to expand Shared Device Mapping.
 * The user selections are persisted across page traversals with help of
 * wizardstate.
 */
public class SdiskDetailsPageView extends RequestHandlingViewBase
        implements CCWizardPage {

    // Page Attributes
    public static final String STEP_NAME = "SdiskDetailsPageView";
    public static final String STEP_TITLE = "quorum.addquorum.wizard.step2.title";
    public static final String STEP_TEXT = "quorum.addquorum.wizard.step2.name";
    public static final String STEP_INSTRUCTION = "quorum.addquorum.wizard.step3.instruction";
    public static final String STEP_HELP_PREFIX = "quorum.addquorum.wizard.step3.help";
    public static final String STEP_CANCEL_MSG = "quorum.addquorum.wizard.step2.cancel.msg";
    public static final String PAGELET_URL = "/jsp/quorum/wizard/QuorumWizardStep.jsp";

    // Children

    // Hidden Field: storage of wizard state info.
    public static final String CHILD_CLOSE = "CloseWizardHiddenField";

    // Inline Alert: handle all exceptions here.
    public static final String CHILD_ALERT = "Alert";

    // Property Sheet : Container for all other UI elements.
    public static final String CHILD_PROPERTYSHEET = "PropertySheet";
    public static final String PROPERTYSHEET_XML_FILE =
            "/jsp/quorum/wizard/sdiskDetailsPropertySheet.xml";

    // Property Sheet Properties
    public static final String CHILD_SHARED_DISK_VALUE = "SharedDiskValue";
    public static final String CHILD_DISK_MAPPING_VALUE = "SDiskMappingValue";
    public static final String CHILD_DISK_MAPPING_HREF = "DiskValueHref";

    // Model for the PropertySheet
    private CCPropertySheetModel propertySheetModel = null;

    private static final String SHARED_DISK_LABEL = "SharedDiskLabel";

    private static final String DISK_MAPPING_LABEL = "SDiskMappingLabel";

    // Default entry of the drop down menu
    public static final String DROPDOWNMENU_DEFAULT = "quorum.add.dropdown.default";

    /**
     * Create SdiskDetailsPageView object with the default page name.
     *
     * @param  parent  Parent view.
     * @param  model   Model for the wizard.
     */
    public SdiskDetailsPageView(View parent, Model model) {
        this(parent, model, STEP_NAME);
    }

    /**
     * Create SdiskDetailsPageView object.
     *
     * @param  parent  Parent view.
     * @param  model   Model for the wizard.
     * @param  name    Name of the page.
     */
    public SdiskDetailsPageView(View parent, Model model, String name) {
        super(parent, name);
        // The model must be set before registerChildren, because getChild on the property sheet
        // fields later reads the wizard model.
        setDefaultModel(model);
        // This must run before registerChildren, which calls propertySheetModel.registerChildren
        // and would fail on a null model.
        createPropertySheetModel();
        registerChildren();
    }

    /**
     * Creates the children and chains the Property Sheet children to this
     * object.
     */
    protected void registerChildren() {
        registerChild(CHILD_CLOSE, CCHiddenField.class);
        registerChild(CHILD_ALERT, CCAlertInline.class);
        registerChild(CHILD_PROPERTYSHEET, CCPropertySheet.class);
        registerChild(CHILD_DISK_MAPPING_HREF, CCHref.class);
        // The property sheet fields are registered after this view's own children. createChild
        // checks the fixed names first and hands any other name to the sheet model.
        propertySheetModel.registerChildren(this);
    }

    /**
     * Jato naming services: Used internally.
     *
     * @param   name  Name of the child.
     *
     * @return  the child of the view.
     */
    protected View createChild(String name) {

        // Set the View for the Property Sheet.
        if (name.equals(CHILD_PROPERTYSHEET)) {
            return new CCPropertySheet(this, propertySheetModel, name);
        } else if (name.equals(CHILD_CLOSE)) {
            return new CCHiddenField(this, name, null);
        } else if (name.equals(CHILD_ALERT)) {
            return new CCAlertInline(this, name, null);
        } else if (name.equals(CHILD_DISK_MAPPING_HREF)) {
            return new CCHref(this, name, null);

            // Handle View creation for the models available.
        } else if ((propertySheetModel != null) &&
                propertySheetModel.isChildSupported(name)) {
            return propertySheetModel.createChild(this, name);
        } else {
            // Any name that neither this view nor the sheet model knows is rejected, rather than
            // returning a null child.
            throw new IllegalArgumentException("Invalid child name [" + name +
                "]");
        }
    }

    /**
     * Creates page property model represented by the XML document.
     */
    private void createPropertySheetModel() {

        // Set the file name for the property sheet.
        propertySheetModel = new CCPropertySheetModel(
                RequestManager.getRequestContext().getServletContext(),
                PROPERTYSHEET_XML_FILE);
    }

    /**
     * Populate default values in addition to reading the data from the model.
     * The eligible logical disk paths are populated into the drop down menu
     * when the page is displayed.
     */
    private void populatePropertySheetModel() {

        CCDropDownMenu dropdown = null;

        // Wizard mode defaults to add.
        GenericWizardModel model = (GenericWizardModel) getDefaultModel();

        String wizardMode = (String) model.getWizardValue("WizardMode");
        if (wizardMode == null) {
            wizardMode = "add";
        }

        String value = null;
        LinkedList fields = new LinkedList();
        fields.add(CHILD_SHARED_DISK_VALUE);
        fields.add(CHILD_DISK_MAPPING_VALUE);
        // Create the list of fields.
        String fieldName[] = (String[]) fields.toArray(new String[] { });

        // Populate the generic fields.
        for (int i = 0; i < fieldName.length; i++) {
            DisplayField field = (DisplayField) getChild(fieldName[i]);
            value = (String) field.getValue();
            // Fill empty fields from the wizard state or its defaults.
            if ((value == null) || (value.length() == 0)) {
                String wValue = (String) model.getWizardValue(fieldName[i]);
                if (wValue != null) {
                    field.setValue(wValue);
                } else {
                    field.setValue(model.getWizardDefaultValue(fieldName[i]));
                }
            }
        }

        // Create the dropdown menu here and add the default option.
        OptionList option = new OptionList();
        String deflt = DROPDOWNMENU_DEFAULT;
        // The default entry uses the resource key as both its value and its label. validate and
        // handleDiskValueHrefRequest treat this exact value as "no disk selected".
        option.add(deflt, deflt);

        // Add the logical disk paths of the eligible disks.
        String canonicalHost;
        try {
            List dlist = DeviceGroupUtil.getDisks(getRequestContext());
            Iterator iter = dlist.iterator();
            DeviceGroupMBean bean = null;

            while (iter.hasNext()) {
                bean = (DeviceGroupMBean) iter.next();
                if (isEligibleQuorumDevice(bean)) {
                    // The logical disk path is both the option value and its label.
                    // handleDiskValueHrefRequest finds the device again by matching this path.
                    canonicalHost = bean.getLogicalDiskPath();
                    option.add(canonicalHost, canonicalHost);
                }
            }

        } catch (IOException ioe) {
            CCAlertInline alert = (CCAlertInline) getChild(CHILD_ALERT);
            alert.setValue("error");
            alert.setSummary("error.title");
            alert.setDetail("quorum.operation.disk.get.ioe");
        }
        // Set the drop down options.
        dropdown = (CCDropDownMenu) getChild(CHILD_SHARED_DISK_VALUE);
        // The option list is rebuilt and replaced on every display, so a disk's eligibility is
        // checked again each time.
        dropdown.setOptions(option);
    }

    /**
     * Returns the dynamic page itself.
     *
     * @return  the JSP used to render the page.
     */
    public String getPageletUrl() {
        return PAGELET_URL;
    }

    /**
     * Sets the values to be displayed in the property model and sets the
     * CloseWizardHiddenField value to false.
     *
     * @param  event  Display event.
     *
     * @throws  ModelControlException  Model specific exception.
     */
    public void beginComponentDisplay(DisplayEvent event)
            throws ModelControlException {
        populatePropertySheetModel();
        CCHiddenField closeWizardfield = (CCHiddenField) getChild(
                CHILD_CLOSE);
        // This is reset to "false" on every display, whatever an earlier request left in it.
        closeWizardfield.setValue("false");
    }

    /**
     * Handler called by CCWizard when Next action takes place. Checks that a
     * shared disk is selected and stores it in the wizard state.
     *
     * @param   event  Wizard Event object to access the Wizard context.
     *
     * @return  whether the page is valid.
     */
    public boolean validate(WizardEvent event) {

        // Get the model for validation and setting the hidden wizard value
        // attributes.
        GenericWizardModel wizardModel = (GenericWizardModel) getDefaultModel();

        // A disk other than the default entry must be selected.
        CCDropDownMenu dropdown = (CCDropDownMenu) getChild(
                CHILD_SHARED_DISK_VALUE);
        String name = (String) dropdown.getValue();
        // Advancing with the default entry still selected fails validation and leaves the wizard
        // state unchanged.
        if (name.equals(DROPDOWNMENU_DEFAULT)) {
            CCAlertInline alert = (CCAlertInline) getChild(CHILD_ALERT);
            alert.setValue("error");
            alert.setSummary("quorum.add.error.selection");
            return false;
        }
        wizardModel.setWizardValue(CHILD_SHARED_DISK_VALUE, name);

        // Mark the command as not yet executed.
        wizardModel.setWizardValue("CommandExecuted", "false");
        return true;
    }

    /**
     * Figures out whether the disk in question is in the eligible list.
     *
     * @param   disk  DeviceGroupMBean
     *
     * @return  boolean confirming the disk is an eligible QuorumDevice.
     */
    private boolean isEligibleQuorumDevice(DeviceGroupMBean disk) {
        try {
            // Logical disk name
            String lpath = disk.getLogicalDiskPath();
            // Make relevant query
            QueryExp q = Query.eq(Query.attr("Name"), Query.value(lpath));
            // Get the quorum instances for this disk.
            java.util.Set l = MBeanModel.getInstanceNames(getRequestContext(),
                    SpmUtil.getClusterEndpoint(), QuorumDeviceMBean.class, q);
            // A disk that already has a quorum device instance whose Name equals its logical path
            // is not offered again.
            if (l.size() != 0) {
                return false;
            }
            // Mapped on more than one node
            Map m = disk.getMountedFilesystemPath();
            // The map is keyed by node name, so only a disk visible from two or more nodes
            // qualifies. An empty or single-entry map is ineligible.
            return (m.size() > 1);

        } catch (Exception e) {
            // Any failure while checking a disk makes it ineligible, so that disk is left out of
            // the list without an alert.
            return false;
        }
    }

    /**
     * Event handler invoked on click of the 'Device Mapping' href. The
     * connected datafield for the view is also retrieved and updated.
     *
     * @param   event  Request invocation event
     *
     * @throws  ServletException  Servlet specific exception
     * @throws  IOException       IO Exception.
     */
    public void handleDiskValueHrefRequest(RequestInvocationEvent event)
            throws ServletException, IOException {

        String data = "";
        String diskName = null;
        String logicalDiskName = null;
        // Get the drop down view
        CCDropDownMenu dropDown = (CCDropDownMenu) getChild(
                CHILD_SHARED_DISK_VALUE);
        logicalDiskName = (String) (dropDown.getValue());

        if (!logicalDiskName.equals(DROPDOWNMENU_DEFAULT)) {

            // Retrieve the file system path
            try {
                List dlist = DeviceGroupUtil.getDisks(getRequestContext());
                Iterator iter = dlist.iterator();
                DeviceGroupMBean device = null;
                boolean found = false;
                // The search stops at the first disk with a matching path. diskName then holds the
                // name of the last disk examined, and the IllegalArgumentException detail reports
                // that name.
                while (iter.hasNext() && !found) {
                    DeviceGroupMBean disk = (DeviceGroupMBean) iter.next();
                    diskName = disk.getName();
                    if (disk.getLogicalDiskPath().equals(logicalDiskName)) {
                        found = true;
                        device = disk;
                    }
                }

                // This is reached when no listed disk has the selected logical path. The return
                // skips the second forward at the end of the method.
                if (device == null) {
                    CCAlertInline alert = (CCAlertInline) getChild(CHILD_ALERT);
                    alert.setValue("error");
                    alert.setSummary("error.title");
                    alert.setDetail("devicegroup.operation.get.iae",
                        new String[] { logicalDiskName });
                    // No device to read the mapping from; show the alert.
                    getParentViewBean().forwardTo(getRequestContext());
                    return;
                }

                // Create the disk name to mount path map.
                Map mmap = device.getMountedFilesystemPath();
                // The pairs follow the map's iteration order. For example, {n1 -> p1, n2 -> p2}
                // becomes "n1:p1, n2:p2", and an empty map gives "".
                Iterator mapIter = mmap.keySet().iterator();
                String mappingStr = "";
                while (mapIter.hasNext()) {
                    String node = (String) mapIter.next();
                    String devc = (String) mmap.get(node);
                    // Format of the string is "<nodename>:<devicedisk path>"
                    if (mappingStr.equals("")) {
                        mappingStr = node + ":" + devc;
                    } else {
                        mappingStr = mappingStr + ", " + node + ":" + devc;
                    }
                }

                // Set data to be displayed in the Property Sheet
                CCStaticTextField field = (CCStaticTextField) getChild(
                        CHILD_DISK_MAPPING_VALUE);
                field.setValue(mappingStr);
                // Set the corresponding value for the page into the model.
                GenericWizardModel model = (GenericWizardModel) getDefaultModel();
                // The mapping is kept in the wizard state so it refills the empty field when the
                // page is shown again.
                model.setWizardValue(CHILD_DISK_MAPPING_VALUE, mappingStr);

            } catch (IOException ioe) {
                CCAlertInline alert = (CCAlertInline) getChild(CHILD_ALERT);
                alert.setValue("error");
                alert.setSummary("error.title");
                alert.setDetail("quorum.operation.disk.get.ioe");

            } catch (IllegalArgumentException iae) {
                CCAlertInline alert = (CCAlertInline) getChild(CHILD_ALERT);
                alert.setValue("error");
                alert.setSummary("error.title");
                alert.setDetail("quorum.operation.disk.get.iae",
                    new String[] { diskName });
            }

        } else {
            // Reset the corresponding value for the page into the model.
            GenericWizardModel model = (GenericWizardModel) getDefaultModel();
            // With no disk selected, the stored mapping is cleared so that the mapping of an
            // earlier disk is not restored later.
            model.setWizardValue(CHILD_DISK_MAPPING_VALUE, data);

        }
        // Every path except the early return above forwards exactly once, redisplaying the page
        // with the mapping or the alert.
        getParentViewBean().forwardTo(getRequestContext());
    }
}
