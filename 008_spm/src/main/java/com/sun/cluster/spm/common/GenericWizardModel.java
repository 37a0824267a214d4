package com.sun.cluster.spm.common;

import com.iplanet.jato.model.DefaultModel;
import com.iplanet.jato.model.InvalidContextException;

/**
 * This class is used to manage and store data required by a wizard
 */

public class GenericWizardModel extends DefaultModel {

    // This context is used to track wizard execution
    private final String WIZARD_CONTEXT = "WIZARD_CONTEXT";
    // This context is used to track default values in a wizard
    private final String WIZARD_DEFAULT_CONTEXT = "WIZARD_DEFAULT_CONTEXT";

    /**
     * Initializes the contexts and sets default values as
     * not being used
     */
    public GenericWizardModel() {
	// Creates a model with no name.
	this(null);
    }

    // Initializes the contexts and sets default values as
    // not being used
    public GenericWizardModel(String modelName) {
	super();

	setName(modelName);

	// add each context
	addContext(WIZARD_CONTEXT);
	// These two contexts sit alongside the DEFAULT context that the methods below fall back to.
	// Defaults are then turned off, so getValue does not supply default values.
	addContext(WIZARD_DEFAULT_CONTEXT);

	// disable defaults
	setUseDefaultValues(false);
    }

    /**
     * Invoked when the wizard context needs to be selected
     */
    public void selectWizardContext() {
	// A failed switch is ignored and the current context stays selected.
	try {
	    selectContext(WIZARD_CONTEXT);
	} catch (InvalidContextException e) {
	    // ignore
	}
    }

    /**
     * Invoked when the default context needs to be selected
     */
    public void selectDefaultContext() {
	try {
	    selectContext("DEFAULT");
	} catch (InvalidContextException e) {
	    // ignore
	}
    }

    /**
     * Invoked when the wizard finishes and its data needs to be cleared
     */
    public void clearWizardData() {

	// remove the wizard context used
	try {
	    // Both wizard contexts are emptied. If a select fails, the clears after it are skipped.
	    // The model always ends in DEFAULT, whatever context the caller had.
	    selectContext(WIZARD_CONTEXT);
	    clear();
	    selectContext(WIZARD_DEFAULT_CONTEXT);
	    clear();
	} catch (InvalidContextException e) {
	    // ignore
	}

	try {
	    selectContext("DEFAULT");
	} catch (InvalidContextException e) {
	    // ignore
	}
    }

    /**
     * Returns a value stored by the specified key
     */
    public Object getWizardValue(String key) {
        // The caller's context is saved and restored at the end, so callers never see a context
        // change.
        String contextName = getCurrentContextName();
	Object value = null;
	
	try {
	    selectContext(WIZARD_CONTEXT);
	} catch (InvalidContextException e) {
	    // ignore
	}
	
	// Lookup order is WIZARD_CONTEXT, then DEFAULT. A value stored as null also falls through to
	// DEFAULT.
	value = getValue(key);
	
	try {
	    selectContext("DEFAULT");
	} catch (InvalidContextException e) {
	    // ignore
	}
	
	// if the value doesn't exist in the wizard context
	//  retrieve the value from the default context
	if (value == null) {
	    value = getValue(key);
	}

	try {
	    selectContext(contextName);
	} catch (InvalidContextException e) {
	    // ignore
	}
	
	return value;
    }
    
    /**
     * Set a value in the wizard model by the specified key
     * @param key the attribute to set a value for
     * @param value the value to be set
     */
    public void setWizardValue(String key, Object value) {
        // The value lands only in WIZARD_CONTEXT, which clearWizardData empties. The caller's
        // context is restored afterwards.
        String contextName = getCurrentContextName();
	
	try {
	    selectContext(WIZARD_CONTEXT);
	} catch (InvalidContextException e) {
	    // ignore
	}
	
	setValue(key, value);
	
	try {
	    selectContext(contextName);
	} catch (InvalidContextException e) {
	    // ignore
	}
    }
    
    /**
     * Returns the default value by the specified key
     * @param key the the attribute to return a default value for
     * @return Object containing the default value
     */
    public Object getWizardDefaultValue(String key) {
        String contextName = getCurrentContextName();
	Object value = null;
	
	try {
	    selectContext(WIZARD_DEFAULT_CONTEXT);
	} catch (InvalidContextException e) {
	    // ignore
	}
	
	// Lookup order is WIZARD_DEFAULT_CONTEXT, then DEFAULT, and the caller's context is restored
	// afterwards.
	value = getValue(key);
	
	try {
	    selectContext("DEFAULT");
	} catch (InvalidContextException e) {
	    // ignore
	}
	
	// if the default value doesn't exist in the wizard context
	//  retrieve the default value from the default context
	if (value == null) {
	    value = getValue(key);
	}
	
	try {
	    selectContext(contextName);
	} catch (InvalidContextException e) {
	    // ignore
	}
	
	return value;
    }

    /**
     * Sets a default value for the specified key in the wizard
     * model context
     * @param key the attribute to set a default value for
     * @param value the value that is the dafult value
     */
    public void setWizardDefaultValue(String key, Object value) {
        String contextName = getCurrentContextName();
	
	try {
	    selectContext(WIZARD_DEFAULT_CONTEXT);
	} catch (InvalidContextException e) {
	    // ignore
	}
	
	// Written only to WIZARD_DEFAULT_CONTEXT, which clearWizardData empties.
	setValue(key, value);
	
	try {
	    selectContext(contextName);
	} catch (InvalidContextException e) {
	    // ignore
	}
    }
}
