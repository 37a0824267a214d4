/*
 * Holds a resource property whose value is one string, next to its default. Unlike the integer
 * property, it checks no bounds, so both constructors and setValue accept any string, null
 * included.
 */
package com.sun.cluster.agent.rgm.property;

/**
 * A string resource property.
 */
public class ResourcePropertyString extends ResourceProperty {

    private String defaultValue;
    private String value;

    public ResourcePropertyString(String name, boolean required, boolean extension,
        String description, TunableEnum tunable, String defaultValue, String value) {
        super(name, required, extension, description, tunable);
        this.defaultValue = defaultValue;
        this.value = value;
    }

    /**
     * Short form for a plain named value: not required, not an extension, and with no description,
     * tunability or default.
     */
    public ResourcePropertyString(String name, String value) {
        this(name, false, false, null, null, null, value);
    }

    public String getValue() {
        return value;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
