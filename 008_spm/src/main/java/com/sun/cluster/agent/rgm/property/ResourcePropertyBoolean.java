/*
 * Adds a boxed default and current value to the base property; either may be null, so a value can
 * be unset as well as true or false.
 */
package com.sun.cluster.agent.rgm.property;

/**
 * A boolean resource property.
 */
public class ResourcePropertyBoolean extends ResourceProperty {

    private Boolean defaultValue;
    private Boolean value;

    public ResourcePropertyBoolean(String name, boolean required, boolean extension,
        String description, TunableEnum tunable, Boolean defaultValue, Boolean value) {
        super(name, required, extension, description, tunable);
        this.defaultValue = defaultValue;
        this.value = value;
    }

    /**
     * Short form for passing a value: not required, not an extension, no description or default,
     * and a null tunable, which the base constructor turns into ANYTIME.
     */
    public ResourcePropertyBoolean(String name, Boolean value) {
        this(name, false, false, null, null, null, value);
    }

    public Boolean getValue() {
        return value;
    }

    public Boolean getDefaultValue() {
        return defaultValue;
    }

    public void setValue(Boolean value) {
        this.value = value;
    }
}
