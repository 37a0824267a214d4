package com.sun.cluster.agent.rgm.property;

import java.io.Serializable;

/**
 * A property of a resource type or resource.
 */
public abstract class ResourceProperty implements Serializable {

    private String name;
    private boolean required;
    private boolean extension;
    private String description;
    private TunableEnum tunable;

    /**
     * @param tunable when the property may be changed, null for any time
     */
    protected ResourceProperty(String name, boolean required, boolean extension,
        String description, TunableEnum tunable) {
        this.name = name;
        this.required = required;
        this.extension = extension;
        this.description = description;
        this.tunable = (tunable == null) ? TunableEnum.ANYTIME : tunable;
    }

    public String getName() {
        return name;
    }

    public TunableEnum getTunable() {
        return tunable;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }
}
