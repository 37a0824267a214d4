package com.sun.cluster.spm.common;

import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.sun.web.ui.model.CCPageTitleModel;
import com.sun.web.ui.view.pagetitle.CCPageTitle;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Generic View Bean for AddLikeViews
 */
public abstract class GenericAddViewBean extends GenericViewBean {

    // Object Name of CCPageTitle Component
    public static final String GENERIC_ADD_PAGE_TITLE = "GenericAddPageTitle";

    // Private members

    // CCPageTitle Model
    private CCPageTitleModel pageTitleModel = null;

    // Flag to indicate if PageTitle is enabled or not
    private boolean addPageTitleEnabled = false;

    // Default Buttons text
    private static final String[] buttonsNames = new String[] {
            "okButton", "cancelButton"
        };


    public GenericAddViewBean(String name) {
        super(name);

    }


    // ---------------------------------------
    // Methods derived from GenericViewBean
    // -----------------------------------------

    // Method to register non-conditional children
    protected final void genericRegisterChildren() {

        // Title children exist only if enablePageTitle ran before registration; until then
        // pageTitleModel is null and nothing of the title is registered.
        if (addPageTitleEnabled) {
            // The class is looked up once and cached in the static field, so later registrations
            // reuse it.
            registerChild(GENERIC_ADD_PAGE_TITLE, ccPageTitleClass == null ?
                ccPageTitleClass = classForName(
                    "com.sun.web.ui.view.pagetitle.CCPageTitle") :
                ccPageTitleClass);
            // The model registers its own children, such as the buttons, on this view;
            // genericCreateChild hands those names back to the model.
            pageTitleModel.registerChildren(this);
        }
        genericAddRegisterChildren();
    }

    // Method to create non-conditional children
    protected final View genericCreateChild(String name) {

        // Order matters: the title component is matched first, then names the model supports, and
        // every other name goes to the subclass.
        if (addPageTitleEnabled && name.equals(GENERIC_ADD_PAGE_TITLE))
            return new CCPageTitle(this, pageTitleModel, name);
        else if (addPageTitleEnabled &&
            pageTitleModel.isChildSupported(name)) {
            return pageTitleModel.createChild(this, name);
        } else {
            return genericAddCreateChild(name);
        }

    }


    // ----------------------------------------------
    // Some methods which really should be overridden
    // ------------------------------------------------

    /**
     * Overriden by subclass to register any additional children
     */
    protected abstract void genericAddRegisterChildren();

    /**
     * Overriden by subclass to create any additional children
     */
    protected abstract View genericAddCreateChild(String name);


    /**
     * Method to enable pageTitle - deafult value is "disabled"
     */
    protected void enablePageTitle() {
        // createModel calls the overridable getAddCancelButtonsDisplayValues, so a subclass
        // override runs during this call.
        addPageTitleEnabled = true;
        pageTitleModel = createModel();
    }

    /**
     * Overriden by subclass if it needs to change the text of Add/Cancel
     * buttons.
     * The returned String Array must be of length 2.
     * OK Button Text first followed by Cancel Button Text
     * Default implementation will return "okButton", "cancelButton"
     */
    protected String[] getAddCancelButtonsDisplayValues() { return buttonsNames; }

    /**
     * Method to create internal CCPageTitle Model object.
     */
    private CCPageTitleModel createModel() {

        // Needs a request context bound to the current thread. The title layout comes from this
        // XML page title definition.
        CCPageTitleModel pmodel = new CCPageTitleModel(
                RequestManager.getRequestContext().getServletContext(),
                "/jsp/common/genericAddPageTitle.xml");

        // Index 0 labels AddButton and index 1 labels CancelButton. An array shorter than 2 throws
        // ArrayIndexOutOfBoundsException here.
        String[] buttonNames = getAddCancelButtonsDisplayValues();

        pmodel.setValue("AddButton", buttonNames[0]);
        pmodel.setValue("CancelButton", buttonNames[1]);
        return pmodel;
    }

    /**
     * When Add Button on CCPageTitle is pressed this method will be invoked
     */
    public abstract void handleAddButtonRequest(RequestInvocationEvent event)
        throws ServletException, IOException, ModelControlException;

    /**
     * When Cancel Button on CCPageTitle is pressed this method will be invoked
     */
    public abstract void handleCancelButtonRequest(RequestInvocationEvent event)
        throws ServletException, IOException, ModelControlException;

    // Cached class lookup
    static Class ccPageTitleClass;
    static Class classForName(String name) {

        try {
            return Class.forName(name);
        } catch (ClassNotFoundException x) {
            // Turns the checked exception into an Error, so the lazy lookups can sit inside
            // expressions without a throws clause.
            throw new NoClassDefFoundError(x.getMessage());
        }
    }

}
