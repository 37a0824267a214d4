package com.sun.cluster.spm.rgm;

import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.ViewBean;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;
import com.sun.cluster.agent.rgm.ResourceGroupMBean;
import com.sun.cluster.agent.rgm.ResourceGroupModeEnum;
import com.sun.cluster.agent.rgm.ResourceGroupStatusEnum;
import com.sun.cluster.spm.common.GenericAddViewBean;
import com.sun.cluster.spm.common.GenericViewBean;
import com.sun.cluster.spm.common.MBeanModel;
import com.sun.web.ui.model.CCActionTableModel;
import com.sun.web.ui.model.CCPageTitleModel;
import com.sun.web.ui.view.html.CCStaticTextField;
import com.sun.web.ui.view.pagetitle.CCPageTitle;
import com.sun.web.ui.view.table.CCActionTable;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This class contains all functionalitites for the "Switch Resource Group". It
 * provides a Table of the nodes of the Resource Group from which a user can
 * select one or more to become primary(s) for this Resource Group.
 */
public class ResourceGroupSwitchViewBean extends GenericAddViewBean {

    // URL of associated JSP
    public static final String DEFAULT_DISPLAY_URL = "/jsp/rgm/ResourceGroupSwitch.jsp";
    // Page Name
    public static final String PAGE_NAME = "ResourceGroupSwitch"; // NOI18N

    // Child Name Definition
    public static final String CHILD_EXPLANATIONS_LABEL = "Explanations";
    public static final String CHILD_PRIMARIES_TABLE = "PrimariesTable";

    // Page Title Strings
    private final static String PAGETITLE_OK_BUTTON =
        "rgm.resourcegroup.switch.pageTitle.button.ok";
    private final static String PAGETITLE_CANCEL_BUTTON =
        "rgm.resourcegroup.switch.pageTitle.button.cancel";
    private final static String PAGETITLE_FAILOVER_TITLE =
        "rgm.resourcegroup.switch.failover.pageTitle.title";
    private final static String PAGETITLE_FAILOVER_HELP =
        "rgm.resourcegroup.switch.failover.pageTitle.help";
    private final static String EXPLANATION_FAILOVER =
        "rgm.resourcegroup.switch.failover.explanations";

    private static final String TABLE_PRIMARIES_XML_FILE =
        "/jsp/rgm/resourceGroupSwitchTable.xml";
    /**
     * Number of table columns. createModel derives the header names Col0 and Col1 from it.
     */
    private static final int TABLE_PRIMARIES_COLUMN = 2;
    private static final String TABLE_PRIMARIES_I18N_HEADER_PREFIX =
        "rgm.resourcegroup.switch.table.header";
    private static final String TABLE_PRIMARIES_HEADER_PREFIX = "Col";
    /**
     * Text0 holds the node name, which is read back as the chosen primary. Text1 holds the primary
     * marker.
     */
    private static final String TABLE_PRIMARIES_FIELD_NODE_NAME = "Text0";
    private static final String TABLE_PRIMARIES_FIELD_IS_PRIMARY = "Text1";

    private CCActionTableModel model = null;

    /**
     * The model is built before the children are registered because genericAddRegisterChildren
     * passes the table model to registerChildren. It is populated afterwards so the rows show the
     * resource group named in the session.
     */
    public ResourceGroupSwitchViewBean() throws Exception {
        super(PAGE_NAME);
        setDefaultDisplayURL(DEFAULT_DISPLAY_URL);
        enablePageTitle();
        createModel();
        registerChildren();
        populateModel();
    }

    protected void genericAddRegisterChildren() {
        // Explanation label
        registerChild(CHILD_EXPLANATIONS_LABEL,
            CCStaticTextField.class);

        // Primaries table
        registerChild(CHILD_PRIMARIES_TABLE,
            CCActionTable.class);

        // Registers the table model's own children too, so genericAddCreateChild can hand those
        // names to it. This dereferences model, so createModel must already have run.
        model.registerChildren(this);
    }

    /**
     * Names owned neither by this page nor by the table model are rejected with
     * IllegalArgumentException.
     */
    protected View genericAddCreateChild(String name) {

        View child = null;
        if (name.equals(CHILD_PRIMARIES_TABLE)) {
            child = new CCActionTable(this, model, name);
        } else if (name.equals(CHILD_EXPLANATIONS_LABEL)) {
            child = new CCStaticTextField(this, name, null);
        } else if (model.isChildSupported(name)) {
            child = model.createChild(this, name);
        } else {
            throw new IllegalArgumentException("Invalid child name [" + // NOI18N
                name + "]"); // NOI18N
        }

        return child;
    }

    /**
     * Only a group whose session mode is FAILOVER gets the failover title, help and explanation
     * keys. A missing mode or any other mode keeps the defaults.
     */
    public void beginDisplay(DisplayEvent event) throws ModelControlException {
        super.beginDisplay(event);
        HttpSession session =
            getRequestContext().getRequest().getSession(true);
        ResourceGroupModeEnum mode = (ResourceGroupModeEnum) session.
            getAttribute("rg_mode");

        // Verify whether the mode is failover or not
        if ((mode != null) && mode.equals(ResourceGroupModeEnum.FAILOVER)) {
            // If the mode is failover, set the Failover specifc strings
            CCPageTitle pageTitle =
                (CCPageTitle) getChild("GenericAddPageTitle");
            CCPageTitleModel pageTitleModel =
                (CCPageTitleModel) pageTitle.getModel();
            pageTitleModel.setPageTitleText(PAGETITLE_FAILOVER_TITLE);
            pageTitleModel.setPageTitleHelpMessage(PAGETITLE_FAILOVER_HELP);
            CCStaticTextField explanations = (CCStaticTextField)
                getChild(CHILD_EXPLANATIONS_LABEL);
            explanations.setValue(EXPLANATION_FAILOVER);
        }
    }


    /**
     * Instantiate the table model with the appropriate XML file and set the
     * table's column headers.
     */
    protected void createModel() throws Exception {
        model = new CCActionTableModel(
            getRequestContext().getServletContext(),
            TABLE_PRIMARIES_XML_FILE);

        // Initialize the table's header
        for (int ci = 0; ci < TABLE_PRIMARIES_COLUMN; ci++) {
            String tmp_name = TABLE_PRIMARIES_HEADER_PREFIX + ci;
            String tmp_value = TABLE_PRIMARIES_I18N_HEADER_PREFIX + ci;
            model.setActionValue(tmp_name, tmp_value);
        }
    }

    /**
     * Fill the table with the nodes of the RG, marking those corresponding to
     * current primary(s) for that RG.
     */
    private void populateModel() {
        HttpServletRequest request = getRequestContext().getRequest();
        HttpSession session = request.getSession(true);

        // Get the RG that will be switched
        String rgName = (String) session.getAttribute("rg");
        ResourceGroupModeEnum mode = (ResourceGroupModeEnum)
            session.getAttribute("rg_mode");
        // If the mode of the RG is "FAILOVER", only one selection is allowed
        if ((mode != null) && mode.equals(ResourceGroupModeEnum.FAILOVER)) {
            // Failover groups allow only one node to be chosen. Other modes keep the selection
            // type set by the table XML.
            model.setSelectionType("single");
        }

        ResourceGroupMBean adminRG = null;

        // Error handling vars
        String args[] = {
            rgName
        };

        try {
            // Get the RG from its name
            adminRG = (ResourceGroupMBean) MBeanModel.getMBeanProxy(
                getRequestContext(), getClusterEndpoint(),
                ResourceGroupMBean.class, rgName);

            // Retrieve RG's current primary(s) and node names
            List currentPrimaries = Arrays.asList(adminRG.getCurrentPrimaries());
            String[] nodeNames = adminRG.getNodeNames();

            // With no node names the table stays empty and no error is reported.
            if (nodeNames == null) {
                return;
            }

            // Fill the table
            for (int i = 0; i < nodeNames.length; i++) {
                // The first node is written without appending, so N node names give N rows. Each
                // later node appends its own row before its values are set.
                if (model.getNumRows() != 0) {
                    model.appendRow();
                }

                model.setValue(TABLE_PRIMARIES_FIELD_NODE_NAME,
                    nodeNames[i]);

                // Mark whether the node is a current primary or not
                if (currentPrimaries.contains(nodeNames[i])) {
                    // These are label names, not node state. A node counts as primary only if its
                    // name is in getCurrentPrimaries.
                    model.setValue(TABLE_PRIMARIES_FIELD_IS_PRIMARY,
                        "yesLabel");
                } else {
                    model.setValue(TABLE_PRIMARIES_FIELD_IS_PRIMARY,
                        "noLabel");
                }
            }
        } catch (IllegalArgumentException iae) {
            // The lookup found no resource group with this name. The name is the message argument.
            forwardToNoElementError(
                getCCI18N().getMessage(
                    "rgm.resourcegroup.operation.get.iae", args),
                iae);
        } catch (IOException ioe) {
            forwardToCommunicationError(
                getCCI18N().getMessage(
                    "rgm.resourcegroup.operation.get.ioe", args),
                ioe);
        } catch (Exception e) {
            forwardToError(e);
        }
    }

     public void handleAddButtonRequest(RequestInvocationEvent event)
            throws ServletException, IOException {

        HttpServletRequest request = getRequestContext().getRequest();
        HttpSession session = request.getSession(true);
        String name = (String) session.getAttribute("rg");

        // Global error handling variables
        ExitStatus[] statusArray = null;
        String args[] = {
            name
        };

        // We forward to status subpage after this operation
        GenericViewBean nextVB = (GenericViewBean)
            getViewBean(ResourceGroupStatusViewBean.class);
        // The status subpage needs the resource group name
        nextVB.setPageSessionAttribute("rg", name);

        try {
            // Restore all state data from JATO pattern
            ((CCActionTable) getChild(CHILD_PRIMARIES_TABLE)).restoreStateData();

            /*
             * Retrieve Primary(s) choice(s)
             */

            // LinkedList to store primary(s) to switch to
            LinkedList newPrimaries = new LinkedList();

            // Check for each row wheter it's selected or not
            // if it is, get the node name and add it to the primaries list
            for (int i = 0; i < model.getNumRows(); ++i) {
                // getValue reads the current row, so the index is moved before the node name is
                // read.
                model.setRowIndex(i);
                if (model.isRowSelected(i)) {
                    newPrimaries.add(model.getValue(
                            TABLE_PRIMARIES_FIELD_NODE_NAME));
                }
            }

            // With no row selected this is an empty array, and it is still passed to
            // switchPrimaries.
            String primaries[] = (String[]) newPrimaries.toArray(new String[0]);

            /*
             * Switch resource group
             */
            ResourceGroupMBean adminRG = (ResourceGroupMBean)
                MBeanModel.getMBeanProxy(getRequestContext(),
                getClusterEndpoint(), ResourceGroupMBean.class, name);

            statusArray = adminRG.switchPrimaries(primaries);

            /*
             * Check state coherence
             */
            if (adminRG.getOverallStatus().equals(
                ResourceGroupStatusEnum.ERROR_STOP_FAILED)) {
                statusArray[0].setReturnCode(-1);
                LinkedList errMsg = new LinkedList();
                errMsg.add(
                    getCCI18N().getMessage("rgm.resourcegroup.operation.switch.stopFailed"));
                statusArray[0].setErrStrings(errMsg);

                forwardToCommandResult(nextVB,
                    getCCI18N().getMessage(
                        "rgm.resourcegroup.operation.switch.cee",
                        args), statusArray);
                return;
            }

            /*
             * Forward to Command Result
             */
            forwardToCommandResult(nextVB,
                getCCI18N().getMessage(
                    "rgm.resourcegroup.operation.switch.success",
                    args), statusArray);
        } catch (CommandExecutionException cee) {
            // The command's own exit information is shown on the status page rather than a generic
            // error page.
            forwardToCommandResult(nextVB,
                getCCI18N().getMessage(
                    "rgm.resourcegroup.operation.switch.cee", args),
                cee);
        } catch (IllegalArgumentException iae) {
            forwardToNoElementError(
                getCCI18N().getMessage(
                    "rgm.resourcegroup.operation.switch.iae",
                    args), iae);
        } catch (IOException ioe) {
            forwardToCommunicationError(
                getCCI18N().getMessage(
                    "rgm.resourcegroup.operation.switch.ioe", args),
                ioe);
        } catch (Exception e) {
            forwardToError(e);
        }
    }

    /**
     * Leaves the group untouched and returns to its status page.
     */
    public void handleCancelButtonRequest(RequestInvocationEvent event)
            throws ServletException, IOException {

        // Get Resource Group from session.
        HttpServletRequest request = getRequestContext().getRequest();
        HttpSession session = request.getSession(true);
        String name = (String) session.getAttribute("rg");

        // Get status View Bean
        ViewBean nextVB = getViewBean(ResourceGroupStatusViewBean.class);
        nextVB.setPageSessionAttribute("rg", name);

        // Forward it.
        nextVB.forwardTo(getRequestContext());
    }

    /**
     * Message keys, in the order OK then Cancel.
     */
    protected String[] getAddCancelButtonsDisplayValues() {
        String[] labels = new String[] {
            PAGETITLE_OK_BUTTON,
            PAGETITLE_CANCEL_BUTTON
        };
        return labels;
    }
}
