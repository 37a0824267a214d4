/*
 * Stand-in for the web application framework (com.iplanet.jato): the base of the display fields.
 * A field bound to a model reads and writes the model's value of the field's name; a field made
 * without a model binds to its parent's default model when the parent has one.
 */
package com.iplanet.jato.view;

import com.iplanet.jato.model.Model;

public class BasicDisplayField implements DisplayField {

    private final View parent;

    private final String name;

    private final Model model;

    private Object value;

    public BasicDisplayField(View parent, String name, Object value) {
        this(parent, (parent instanceof ContainerViewBase)
            ? ((ContainerViewBase) parent).getDefaultModel() : null, name, value);
    }

    public BasicDisplayField(View parent, Model model, String name, Object value) {
        this.parent = parent;
        this.model = model;
        this.name = name;
        if (model == null) {
            this.value = value;
        } else if (value != null && model.getValue(name) == null) {
            model.setValue(name, value);
        }
    }

    public String getName() {
        return name;
    }

    public View getParent() {
        return parent;
    }

    public String getQualifiedName() {
        return (parent == null) ? name : parent.getQualifiedName() + "." + name;
    }

    public Model getModel() {
        return model;
    }

    public Object getValue() {
        return (model == null) ? value : model.getValue(name);
    }

    public void setValue(Object value) {
        if (model == null) {
            this.value = value;
        } else {
            model.setValue(name, value);
        }
    }
}
