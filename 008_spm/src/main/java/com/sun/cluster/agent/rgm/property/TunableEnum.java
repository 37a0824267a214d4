package com.sun.cluster.agent.rgm.property;

/**
 * When a resource property may be changed.
 */
public enum TunableEnum {

    NONE("None"), FALSE("False"), TRUE("True"), AT_CREATION("At_creation"),
    WHEN_DISABLED("When_disabled"), ANYTIME("Anytime");

    private String value;

    TunableEnum(String value) {
        this.value = value;
    }

    /**
     * @return the name the resource type files use
     */
    public String getValue() {
        return value;
    }
}
