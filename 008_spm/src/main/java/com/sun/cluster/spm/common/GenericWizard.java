package com.sun.cluster.spm.common;

import com.iplanet.jato.ModelManager;
import com.iplanet.jato.RequestContext;
import com.iplanet.jato.model.Model;
import com.iplanet.jato.util.HtmlUtil;
import com.iplanet.jato.view.ViewBean;
import com.sun.web.ui.common.CCI18N;
import com.sun.web.ui.model.wizard.WizardEvent;
import com.sun.web.ui.model.wizard.WizardInterface;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * This class handles initialization and logic of wizards
 */
public abstract class GenericWizard implements WizardInterface {

    // wizard step fields
    private static final String STEP_NAME  = "STEP_NAME";
    // name displayed in the right-hand column of the wizard
    private static final String STEP_TITLE = "STEP_TITLE";
    // text displayed in the left-hand column of the wizard
    private static final String STEP_TEXT  = "STEP_TEXT";
    // the instructions displayed at the top of the wizard step
    private static final String STEP_INSTRUCTION = "STEP_INSTRUCTION";
    // prefix for help text in resource keys
    private static final String STEP_HELP_PREFIX = "STEP_HELP_PREFIX";
    // keys for messages displayed when cancelling the wizard
    private static final String STEP_CANCEL_MSG = "STEP_CANCEL_MSG";
    
    // the model used across the wizard
    protected GenericWizardModel wizardModel = null;
    // classes making up the wizard
    protected HashMap wizardPageClasses = null;
    // the title of the wizard
    private String wizardTitle = null;
    // for extracting internationalized strings
    private CCI18N cci18n = null;

    // wizard parameters
    // test for nested wizard
    public static final String WIZARD_MODE = "WizardMode";
    // title for the wizard
    public static final String WIZARD_TITLE = "WizardTitle";
    // used to identify nested wizards
    public static final String WIZARD_PARAM = "WizardName";
    // the name of the model used in the wizard
    public static final String WIZARD_MODEL_PARAM = "WizardModelName";

    // wizard reserved model fields
    // set when a nested wizard is launched
    public static final String WIZARD_LAUNCHED = "WizardLaunched";
    // track commands executed by the wizard
    public static final String COMMAND_EXECUTED = "CommandExecuted";
    public static final String COMMAND_LIST = "CommandList";
    // indicate a critical value changed when in command-line mode
    public static final String CRITICAL_VALUE_CHANGED =
	"CriticalValueChanged";

    // the model class
    static Class genericWizardModelClass;

    // WizardEvent class
    static Class wizardEventClass;

    /**
     * Initialize the wizard
     * @param requestContext the RequestContext for the current thread
     */
    public GenericWizard(RequestContext requestContext) {
        // Page ids are indexes into this map, so it must exist before any registerPage call.
        wizardPageClasses = new HashMap();

	// get the wizard name and instantiate the model
        getWizardModel(requestContext);

	// get the wizard title
	wizardTitle = getParameter(WIZARD_TITLE, requestContext);

	// store the wizard mode in the model
        String wizardMode = getParameter(WIZARD_MODE, requestContext);
	// The model must already be set, since the mode is stored in it. Page steps later read
	// WIZARD_MODE back through getWizardValue.
	wizardModel.setWizardValue(WIZARD_MODE, wizardMode);
	// create internationalization processing class
        cci18n = new CCI18N(requestContext, getResourceBundle());
    }

    /**
     * Returns the name of the wizard
     * @return name of wizard
     */
    public abstract String getName();

    /**
     * Registers a page making up the wizard
     * @param pageClass class of page to be registered
     */
    public void registerPage(Class pageClass) {

	try {
	    // The id is the registration order as a string: the first page is "0" and the second is
	    // "1". Registering a class twice gives it two ids.
	    wizardPageClasses.put(Integer.toString(wizardPageClasses.size()),
				  pageClass);
	} catch (Exception e) {
	    // ignore
	}
    }

    /**
     * Return the title of the wizard to be displayed in the browser title bar
     * @return title of the wizard
     */
    public String getTitle() {
        return wizardTitle;
    }

    /**
     * Return the model for the specified PageId
     * @param wizardId the wizard id
     * @return model used in the page
     */
    public Model getPageModel(String wizardId) {
        // Every page id shares the one wizard model.
        return wizardModel;
    }

    /**
     * Return the class for the specified PageId
     * @param wizardId the id of the page
     * @return class of the page
     */
    public Class getPageClass(String wizardId) {
        return (Class) wizardPageClasses.get(wizardId);
    }

    /**
     * Return the display name for a page
     * @param wizardId the id of the page
     * @return display name of the page
     */
    public String getPageName(String wizardId) {
        // Step data is read from public static fields of the registered page class. An unknown id
        // or a missing field gives null.
        return (String) getField(wizardId, STEP_NAME);
    }

    /**
     * Return the id of the first page of the wizard
     * @return "0"
     */
    public String getFirstPageId() {
        return "0";
    }

    /**
     * Return the id of the next page of the wizard
     * @param wizardId the current page id
     * @return the id of the next page, null on unknown
     */
    public String getNextPageId(String wizardId) {
	try {
	    // Adds one with no upper bound check. With three pages, "2" gives "3". A non-numeric id
	    // gives null.
	    int pageNumber = Integer.parseInt(wizardId);
	    pageNumber++;
	    return Integer.toString(pageNumber);
	} catch (Exception e) {
	    // ignore
	}
	
	return null;
    }

    /**
     * Return the resource bundle used in the wizard
     * @return the resource bundle
     */
    public String getResourceBundle() {
	return "com.sun.cluster.spm.resources.Resources";
    }

    /**
     * Return the title of the wizard step for the page
     * @param wizardId the page id
     * @return the title of the wizard step for the page
     */
    public String getStepTitle(String wizardId) {
        return (String) getField(wizardId, STEP_TITLE);
    }

    /**
     * Return the pages that remain in the wizard
     * @param wizardId the wizardId of the page
     * @return an array of page ids that remain in the wizard
     */
    public String[] getFuturePages(String wizardId) {
	// A non-numeric id leaves this at 0, so the result is every page after the first.
	int pageNumber = 0;
	
	// this should never fail
	try {
	    pageNumber = Integer.parseInt(wizardId);
	} catch (Exception e) {
	    // ignore
	}

	// gather pages that follow the current page
	String[] remainingPages =
	    new String[wizardPageClasses.size() - pageNumber - 1];
	int j = 0;

	// With 5 pages and id "1", the array has 5 - 1 - 1 = 3 slots holding "2", "3" and "4". The
	// last page gives an empty array.
	for (int i = pageNumber + 1; i < wizardPageClasses.size(); i++, j++) {
	    remainingPages[j] = Integer.toString(i);
	}

	return remainingPages;
    }

    /**
     * Return the steps that remain in the wizard
     * @param wizardId the wizard id of the page
     * @return an array of remaining step names
     */
    public String[] getFutureSteps(String wizardId) {
	String[] remainingPages = getFuturePages(wizardId);
	String[] remainingSteps = new String[remainingPages.length];
	
	for (int i = 0; i < remainingPages.length; i++) {
	    remainingSteps[i] = getStepText(remainingPages[i]);
	}
	
	return remainingSteps;
    }

    /**
     * Return the step instruction for a wizard page
     * @param wizardId the page id of the wizard
     * @return the text for the step instruction
     */
    public String getStepInstruction(String wizardId) {
        return (String) getField(wizardId, STEP_INSTRUCTION);
    }

    /**
     * Return the step text for a wizard page
     * @param wizardId the page id of the wizard
     * @return the text of the step
     */
    public String getStepText(String wizardId) {
        return (String) getField(wizardId, STEP_TEXT);
    }

    /**
     * Return any help text for the wizard
     * @param wizardId the page id of the wizard
     * @return an array keys to help text
     */
    public String[] getStepHelp(String wizardId) {
        // STEP_HELP_PREFIX names a resource key whose message is the number of help entries. A
        // message of "2" gives {prefix + ".1", prefix + ".2"}.
        String stepHelpPrefix = (String) getField(wizardId, STEP_HELP_PREFIX);
        String[] helpText = null;
	int numHelpText = 0;

	try {
	    numHelpText = Integer.parseInt(cci18n.getMessage(stepHelpPrefix));
	} catch (Exception e) {
	    // A missing prefix, a missing message or a non-numeric count all mean no help.
	    return null;
	}

	helpText = new String[numHelpText];
	for (int i = 1; i <= numHelpText; i++) {
	    helpText[i - 1] = stepHelpPrefix + "." + i;
	}

        return helpText;
    }

    /**
     * Indicates if the finish button is displayed on a given step
     * @param wizardId the page id of the wizard
     * @return boolean indicating if the step has a Finish button
     */
    public boolean isFinishPageId(String wizardId) {
	try {
	    // Only the last registered page shows Finish; with 4 pages that is "3". A non-numeric id
	    // never does.
	    return (Integer.parseInt(wizardId) ==
		    (wizardPageClasses.size() - 1));
	} catch (Exception e) {
	    return false;
	}
    }

    /**
     * Indicates if wizard has previous pages
     * @param wizardId the page id of the wizard
     * @return boolean indicating if the current page has previous pages
     */
    public boolean hasPreviousPageId(String wizardId) {
        // wizardId must not be null.
        return !wizardId.equals(getFirstPageId());
    }

    /**
     * Prompt to use when cancelling a given page of the wizard
     * @param wizardId the page id of the wizard
     * @return string containing the cancel prompt, null if none
     */
    public String getCancelPrompt(String wizardId) {
	return (String) getField(wizardId, STEP_CANCEL_MSG);
    }

    /**
     * Indicates if a warning is issued on a page revisit
     * @return boolean indicating if a warning is issued on a page revisit
     */
    public boolean warnOnRevisitStep() {
	// always allow pages to be revisted
        return false;
    }

    /**
     * Returns the name of the wizard
     * @return the name of the wizard
     */
    public String toString() {
        return getName();
    }

    /**
     * Invoked after the Finish button is pressed on the last
     *  wizard page, resets the model to the DEFAULT context
     * @return always returns true
     */
    public boolean done(String pageId) {
	// select the model context so changes are set
	wizardModel.selectDefaultContext();
        // Restores the DEFAULT context that getWizardModel switched away from when the wizard
        // started.
        return true;
    }

    /**
     * Invoked when the next button is pressed on any wizard page
     * @param event the WizardEvent for the current thread
     */
    public boolean nextStep(WizardEvent event) {
	// Next and Finish run page validation; Previous, Goto and Cancel never do.
	return validate(event);
    }
 
    /**
     * Invoked when the previous button is pressed on any wizard page
     * @param event the WizardEvent for the current thread
     */   
    public boolean previousStep(WizardEvent event) {
	// Going back is refused on the first page.
	return(!event.getPageId().equals(getFirstPageId()));
    }

   /**
     * Invoked when the goto button is pressed on any wizard page
     * @param event the WizardEvent for the current thread
     */
    public boolean gotoStep(WizardEvent event) {
	return true;
    }
 
    /**
     * Invoked when the finish button is pressed on any wizard page
     * @param event the WizardEvent for the current thread
     */
    public boolean finishStep(WizardEvent event) {
	return validate(event);
    }
 
    /**
     * Invoked when the cancel button is pressed on any wizard page
     * @param event the WizardEvent for the current thread
     */
    public boolean cancelStep(WizardEvent event) {
	return true;
    }

    /**
     * Utility methods
     */

    // Gets the generic wizard model
    public static GenericWizardModel getGenericWizardModel(String name,
							   RequestContext rc) {
	GenericWizardModel model = null;
        ModelManager modelManager = rc.getModelManager();

	try {
	    // Any failure, including a bad cast, returns null, so callers must check the result.
	    model = (GenericWizardModel)modelManager.getModel(
		    genericWizardModelClass == null ?
		    genericWizardModelClass = classForName(
			"com.sun.cluster.spm.common.GenericWizardModel") :
		    genericWizardModelClass,
		    name,
		    true,
		    true);
	} catch (Exception e) {
	    // ignore
	}

	return model;
    }

    // Gets the wizard name
    public static String getWizardName(ViewBean viewBean, String viewName) {
	// The name is kept in the page session so every request of the same page sees the same value.
	// The first call creates viewName + "_" + a unique value.
	String wizardName = (String)viewBean.getPageSessionAttribute(
				GenericWizard.WIZARD_PARAM);

	if (wizardName == null) {
	    // create an new pageSession variable for the wizard name
	    wizardName = viewName + "_" + HtmlUtil.getUniqueValue();
	    viewBean.setPageSessionAttribute(GenericWizard.WIZARD_PARAM,
					     wizardName);
	}

	return wizardName;
    }

    // Gets the wizard model name
    public static String getWizardModelName(ViewBean viewBean, String viewName) {
	String modelName = (String)viewBean.getPageSessionAttribute(
				GenericWizard.WIZARD_MODEL_PARAM);

	if (modelName == null) {
	    // create an new pageSession variable for the wizard model name
	    String uniqueName = HtmlUtil.getUniqueValue();
	    modelName = viewName + "_" + uniqueName;
	    viewBean.setPageSessionAttribute(GenericWizard.WIZARD_MODEL_PARAM,
					     modelName);
	}

	return modelName;
    }

    // Gets the specified static field of the page class
    private Object getField(String wizardId, String fieldName) {
	try {
	    // get(null) works only for static fields. An instance field, an unknown id or a missing
	    // field all end in the null below.
	    return ((Class) wizardPageClasses.get(wizardId)).
	    getField(fieldName).get(null);
	} catch (Exception e) {
	    // ignore
	}

	return null;
    }

    // Validates the current page of the wizard
    private boolean validate(WizardEvent event) {
	Class pageClass = (Class) wizardPageClasses.get(event.getPageId());
	if (pageClass == null) {
	    return false;
	}

	Method validateMethod = null;
	try {
	    // A page may declare a public validate(WizardEvent). It is looked up on the page class but
	    // invoked on event.getView(), which must be an instance of that class.
	    validateMethod = pageClass.getMethod("validate",
		new Class[] {
		    wizardEventClass == null ?
		    wizardEventClass = classForName(
			"com.sun.web.ui.model.wizard.WizardEvent") :
		    wizardEventClass });
	} catch (NoSuchMethodException e) {
	    // pages without a validate method are accepted
	    return true;
	} catch (Exception e) {
	    return false;
	}

	try {
	    Object result = validateMethod.invoke(event.getView(),
						  new Object[] { event });
	    // Only a Boolean false blocks the step. A void method or any non-Boolean result counts as
	    // accepted, and an exception from validate blocks.
	    return !(result instanceof Boolean) ||
		((Boolean) result).booleanValue();
	} catch (Exception e) {
	    return false;
	}
    }

    // Gets the first value of a request parameter
    private String getParameter(String param, RequestContext rc) {
	Map parameters = rc.getRequest().getParameterMap();
	String values[] = (String[])parameters.get(param);

	// Only the first value is used, and a missing parameter gives null.
	return values == null ? null : values[0];
    }

    // Gets the wizard model
    private void getWizardModel(RequestContext rc) {
	String wizardModelName = getParameter(WIZARD_MODEL_PARAM, rc);
	
	// The model name comes from the request parameter; when that is absent, a null name is passed.
	wizardModel = (GenericWizardModel)rc.getModelManager().getModel(
			    genericWizardModelClass == null ?
			    genericWizardModelClass =
			    classForName(
				"com.sun.cluster.spm.common.GenericWizardModel") :
			    genericWizardModelClass,
			    wizardModelName,
			    true,
			    true);
	
	// Values read and written during the steps go to the wizard context until done switches back
	// to DEFAULT.
	wizardModel.selectWizardContext();
    }
    
    // Used to load class names
    static Class classForName(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException x) {
	    throw new NoClassDefFoundError(x.getMessage());
	}
    }
}
