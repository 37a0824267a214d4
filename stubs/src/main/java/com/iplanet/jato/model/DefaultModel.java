/*
 * Stand-in for the web application framework (com.iplanet.jato): a model holding values in named
 * contexts; the context "DEFAULT" exists and is selected from the start.
 */
package com.iplanet.jato.model;

import java.util.HashMap;
import java.util.Map;

public class DefaultModel implements Model {

    private static final String DEFAULT_CONTEXT = "DEFAULT";

    private String name;

    private final Map contexts = new HashMap();

    private String currentContextName = DEFAULT_CONTEXT;

    private boolean useDefaultValues = true;

    public DefaultModel() {
        contexts.put(DEFAULT_CONTEXT, new HashMap());
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addContext(String contextName) {
        if (!contexts.containsKey(contextName)) {
            contexts.put(contextName, new HashMap());
        }
    }

    public void selectContext(String contextName) throws InvalidContextException {
        if (!contexts.containsKey(contextName)) {
            throw new InvalidContextException("No context " + contextName);
        }
        currentContextName = contextName;
    }

    public String getCurrentContextName() {
        return currentContextName;
    }

    private Map current() {
        return (Map) contexts.get(currentContextName);
    }

    public Object getValue(String name) {
        return current().get(name);
    }

    public void setValue(String name, Object value) {
        current().put(name, value);
    }

    /**
     * Removes the values of the current context only.
     */
    public void clear() {
        current().clear();
    }

    /**
     * This model holds no default values, so getValue returns the stored values either way.
     */
    public void setUseDefaultValues(boolean value) {
        useDefaultValues = value;
    }
}
