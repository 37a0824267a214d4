/*
 * Stand-in for the UI component library's property sheet model
 * (com.sun.web.ui.model.CCPropertySheetModel): the values of the sheet's fields, the properties
 * (rows) its XML file declares with their error marks and visibility, and the table or add/remove
 * models shown in some properties.
 */
package com.sun.web.ui.model;

import com.iplanet.jato.model.Model;
import com.iplanet.jato.view.ContainerView;
import com.iplanet.jato.view.View;
import com.sun.web.ui.view.addremove.CCAddRemove;
import com.sun.web.ui.view.table.CCActionTable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;

public class CCPropertySheetModel extends CCComponentModel {

    private final Map values = new HashMap();
    private final Set errors = new HashSet();
    private final Set invisible = new HashSet();
    private final Map models = new HashMap();

    public CCPropertySheetModel(ServletContext ctx, String xmlPath) {
        super(CCDescriptor.load(ctx, xmlPath, "propertysheet"));
    }

    public Object getValue(String name) {
        return values.get(name);
    }

    public void setValue(String name, Object value) {
        values.put(name, value);
    }

    /** Marks a property (row) as being in error. */
    public void setErrorProperty(String property, boolean error) {
        if (error) {
            errors.add(property);
        } else {
            errors.remove(property);
        }
    }

    public boolean isErrorProperty(String property) {
        return errors.contains(property);
    }

    /** Shows or hides a property (row). */
    public void setVisible(String property, boolean visible) {
        if (visible) {
            invisible.remove(property);
        } else {
            invisible.add(property);
        }
    }

    public boolean isVisible(String property) {
        return !invisible.contains(property);
    }

    /** The model of the table or add/remove component of that name. */
    public void setModel(String name, Model model) {
        models.put(name, model);
    }

    public Model getModel(String name) {
        return (Model) models.get(name);
    }

    /**
     * Registers the sheet's fields, and the children of the tables set with setModel, on parent.
     */
    public void registerChildren(ContainerView parent) {
        super.registerChildren(parent);
        for (Iterator it = models.values().iterator(); it.hasNext();) {
            Object m = it.next();
            if (m instanceof CCActionTableModel) {
                ((CCActionTableModel) m).registerChildren(parent);
            }
        }
    }

    public boolean isChildSupported(String name) {
        if (super.isChildSupported(name)) {
            return true;
        }
        return nestedTableOf(name) != null;
    }

    public View createChild(View parent, String name) {
        if (!super.isChildSupported(name)) {
            CCActionTableModel m = nestedTableOf(name);
            if (m != null) {
                return m.createChild(parent, name);
            }
        }
        return super.createChild(parent, name);
    }

    private CCActionTableModel nestedTableOf(String childName) {
        for (Iterator it = models.values().iterator(); it.hasNext();) {
            Object m = it.next();
            if (m instanceof CCActionTableModel && ((CCActionTableModel) m).isChildSupported(childName)) {
                return (CCActionTableModel) m;
            }
        }
        return null;
    }

    protected View createNested(View parent, CCDescriptor.Item item) {
        Model m = getModel(item.name);
        if (item.kind.equals("table")) {
            CCActionTable t = new CCActionTable(parent, (CCActionTableModel) m, item.name);
            t.setOwned(true);
            return t;
        } else if (item.kind.equals("addremove")) {
            CCAddRemove a = new CCAddRemove(parent, (CCAddRemoveModel) m, item.name);
            a.setOwned(true);
            return a;
        }
        return super.createNested(parent, item);
    }
}
