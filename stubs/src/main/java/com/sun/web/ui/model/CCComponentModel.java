/*
 * Part of the stand-in for the UI component library (com.sun.web.ui): the common part of the table,
 * property sheet and page title models. Each reads its XML file (CCDescriptor), registers the
 * children the file declares on the container that shows the component, and makes them bound to
 * itself. Those children are shown by their component only: while no component is rendering,
 * they write nothing (the page's own walk over its children skips them).
 */
package com.sun.web.ui.model;

import com.iplanet.jato.model.Model;
import com.iplanet.jato.view.BasicDisplayField;
import com.iplanet.jato.view.ContainerView;
import com.iplanet.jato.view.ContainerViewBase;
import com.iplanet.jato.view.View;
import com.sun.web.ui.common.CCI18N;
import com.sun.web.ui.view.addremove.CCAddRemove;
import com.sun.web.ui.view.alarm.CCAlarm;
import com.sun.web.ui.view.html.CCButton;
import com.sun.web.ui.view.html.CCCheckBox;
import com.sun.web.ui.view.html.CCDropDownMenu;
import com.sun.web.ui.view.html.CCHiddenField;
import com.sun.web.ui.view.html.CCHref;
import com.sun.web.ui.view.html.CCLabel;
import com.sun.web.ui.view.html.CCOption;
import com.sun.web.ui.view.html.CCRadioButton;
import com.sun.web.ui.view.html.CCStaticTextField;
import com.sun.web.ui.view.html.CCTextField;
import com.sun.web.ui.view.table.CCActionTable;

import com.iplanet.jato.view.html.OptionList;

import java.util.Iterator;

public abstract class CCComponentModel implements Model {

    private static final ThreadLocal depth = new ThreadLocal();
    private static final ThreadLocal row = new ThreadLocal();

    protected final CCDescriptor descriptor;

    protected CCComponentModel(CCDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public CCDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Registers on parent each component the XML file declares.
     */
    public void registerChildren(ContainerView parent) {
        for (Iterator it = descriptor.components.values().iterator(); it.hasNext();) {
            CCDescriptor.Item item = (CCDescriptor.Item) it.next();
            ((ContainerViewBase) parent).registerChild(item.name, typeOf(item.kind));
        }
    }

    public boolean isChildSupported(String name) {
        return descriptor.components.containsKey(name);
    }

    /**
     * Makes the component of that name, bound to this model, as a child of parent.
     */
    public View createChild(View parent, String name) {
        CCDescriptor.Item item = (CCDescriptor.Item) descriptor.components.get(name);
        if (item == null) {
            throw new IllegalArgumentException("Invalid child name [" + name + "]");
        }
        String k = item.kind;
        if (k.equals("text")) {
            return new CCStaticTextField(parent, this, name, null);
        } else if (k.equals("label")) {
            return new CCLabel(parent, this, name, item.get("label"));
        } else if (k.equals("href")) {
            return new CCHref(parent, this, name, null);
        } else if (k.equals("alarm")) {
            return new CCAlarm(parent, this, name, null);
        } else if (k.equals("textfield")) {
            CCTextField f = new CCTextField(parent, this, name, null);
            f.setRows(item.get("rows") == null ? 0 : Integer.parseInt(item.get("rows")));
            f.setPassword("true".equals(item.get("password")));
            return f;
        } else if (k.equals("menu")) {
            CCDropDownMenu m = new CCDropDownMenu(parent, this, name, null);
            m.setOptions(options(item));
            return m;
        } else if (k.equals("radio")) {
            CCRadioButton r = new CCRadioButton(parent, this, name, null);
            r.setOptions(options(item));
            return r;
        } else if (k.equals("checkbox")) {
            return new CCCheckBox(parent, this, name, null);
        } else if (k.equals("button")) {
            return new CCButton(parent, this, name, item.get("label"));
        } else if (k.equals("hidden")) {
            return new CCHiddenField(parent, this, name, null);
        }
        return createNested(parent, item);
    }

    /**
     * A table or add/remove component; only the property sheet holds them.
     */
    protected View createNested(View parent, CCDescriptor.Item item) {
        throw new IllegalArgumentException("Invalid child name [" + item.name + "]");
    }

    private static OptionList options(CCDescriptor.Item item) {
        OptionList list = new OptionList();
        for (int i = 0; i < item.options.size(); i++) {
            String[] o = (String[]) item.options.get(i);
            list.add(new CCOption(o[0], CCI18N.localize(o[1])));
        }
        return list;
    }

    private static Class typeOf(String kind) {
        switch (kind) {
        case "label": return CCLabel.class;
        case "href": return CCHref.class;
        case "alarm": return CCAlarm.class;
        case "textfield": return CCTextField.class;
        case "menu": return CCDropDownMenu.class;
        case "radio": return CCRadioButton.class;
        case "checkbox": return CCCheckBox.class;
        case "button": return CCButton.class;
        case "hidden": return CCHiddenField.class;
        case "table": return CCActionTable.class;
        case "addremove": return CCAddRemove.class;
        default: return CCStaticTextField.class;
        }
    }

    /** Marks the start of a component's rendering on this thread. */
    public static void beginRendering() {
        Integer d = (Integer) depth.get();
        depth.set(Integer.valueOf(d == null ? 1 : d.intValue() + 1));
    }

    public static void endRendering() {
        Integer d = (Integer) depth.get();
        depth.set(Integer.valueOf(d == null ? 0 : d.intValue() - 1));
    }

    /** True while a component is rendering on this thread. */
    public static boolean isRendering() {
        Integer d = (Integer) depth.get();
        return d != null && d.intValue() > 0;
    }

    /**
     * True for a child made by a component model while its component is not rendering: it is
     * shown inside its component only.
     */
    public static boolean isHidden(View v) {
        return v instanceof BasicDisplayField
            && ((BasicDisplayField) v).getModel() instanceof CCComponentModel
            && !isRendering();
    }

    /** Sets the table row being rendered (-1: none); inputs of a row get names of their own. */
    public static void setRenderedRow(int index) {
        row.set(index < 0 ? null : Integer.valueOf(index));
    }

    /**
     * The form name of an input: its qualified name, or for a table row i "row<i>." before it.
     */
    public static String inputName(View v) {
        Integer i = (Integer) row.get();
        return (i == null) ? v.getQualifiedName() : rowInputName(v.getQualifiedName(), i.intValue());
    }

    public static String rowInputName(String qualifiedName, int index) {
        return "row" + index + "." + qualifiedName;
    }
}
