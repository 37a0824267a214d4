package com.sun.cluster.agent.rgm.property;

import java.util.List;

/**
 * A resource property taking one of a list of values.
 */
public class ResourcePropertyEnum extends ResourceProperty {

    private List enumList;
    private String defaultValue;
    private String value;

    /**
     * @param enumList the allowed values (String)
     * @throws IllegalArgumentException if the value is not allowed
     */
    public ResourcePropertyEnum(String name, boolean required, boolean extension,
        String description, TunableEnum tunable, List enumList, String defaultValue,
        String value) {
        super(name, required, extension, description, tunable);
        this.enumList = enumList;
        this.defaultValue = defaultValue;
        setValue(value);
    }

    public String getValue() {
        return value;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * @throws IllegalArgumentException if the value is not allowed
     */
    public void setValue(String value) {
        if (value != null && !enumList.contains(value)) {
            throw new IllegalArgumentException(getName() + ": " + value);
        }
        this.value = value;
    }
}
