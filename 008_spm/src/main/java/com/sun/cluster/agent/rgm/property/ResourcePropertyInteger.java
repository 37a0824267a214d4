package com.sun.cluster.agent.rgm.property;

/**
 * An integer resource property, with optional bounds.
 */
public class ResourcePropertyInteger extends ResourceProperty {

    private Integer min;
    private Integer max;
    private Integer defaultValue;
    private Integer value;

    /**
     * @param min the least value, null for none
     * @param max the greatest value, null for none
     */
    public ResourcePropertyInteger(String name, boolean required, boolean extension,
        String description, TunableEnum tunable, Integer min, Integer max,
        Integer defaultValue, Integer value) {
        super(name, required, extension, description, tunable);
        this.min = min;
        this.max = max;
        this.defaultValue = defaultValue;
        setValue(value);
    }

    public Integer getValue() {
        return value;
    }

    public Integer getDefaultValue() {
        return defaultValue;
    }

    /**
     * @throws IllegalArgumentException if the value is out of bounds
     */
    public void setValue(Integer value) {
        if (value != null && ((min != null && value.intValue() < min.intValue()) ||
                (max != null && value.intValue() > max.intValue()))) {
            throw new IllegalArgumentException(getName() + ": " + value);
        }
        this.value = value;
    }
}
