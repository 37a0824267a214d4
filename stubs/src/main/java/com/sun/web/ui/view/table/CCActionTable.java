/*
 * Stand-in for the UI component library's action table (com.sun.web.ui.view.table.CCActionTable):
 * shows the rows of a CCActionTableModel with the column headers, a selection check box (or radio
 * button) per row, the cells drawn by the row fields its model made on the container (or on the
 * tiled view set), and the table's filters and actions; restoreStateData takes back the submitted
 * selection and row inputs into the model.
 */
package com.sun.web.ui.view.table;

import com.iplanet.jato.RequestContext;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.ContainerView;
import com.iplanet.jato.view.ContainerViewBase;
import com.iplanet.jato.view.DisplayField;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.html.PlainHtml;
import com.iplanet.jato.view.html.PlainRenderer;
import com.sun.web.ui.common.CCI18N;
import com.sun.web.ui.model.CCActionTableModel;
import com.sun.web.ui.model.CCComponentModel;
import com.sun.web.ui.model.CCDescriptor;
import com.sun.web.ui.view.html.CCCheckBox;
import com.sun.web.ui.view.html.CCHref;
import com.sun.web.ui.view.html.CCRadioButton;

import java.util.Iterator;
import java.util.List;

/**
 * Draws the table by setting each row as the model's row index and as CCComponentModel's rendered
 * row before rendering that row's cells from the parent or the tiled view, then resets the
 * rendered row to -1. Single selection uses one radio group whose value is the row index; multiple
 * selection uses a check box child per row, created on demand by name. restoreStateData reads
 * those same parameters back into the model's row selection and copies each row's submitted
 * editable inputs, found by rowInputName, into the model. The advanced filter child is rendered
 * with the rendering pass closed around it, and an owned table writes nothing unless a pass is
 * open.
 */
public class CCActionTable extends ContainerViewBase implements PlainHtml {

    /** Prefix of the per-row selection check boxes: child i is CHILD_SELECTION_CHECKBOX + i. */
    public static final String CHILD_SELECTION_CHECKBOX = "SelectionCheckbox";

    /** The radio button group of a single-selection table; its value is the row index. */
    public static final String CHILD_SELECTION_RADIOBUTTON = "SelectionRadiobutton";

    private final CCActionTableModel model;
    private ContainerView tiledView = null;
    private boolean owned = false;

    public CCActionTable(View parent, CCActionTableModel model, String name) {
        super(parent, name);
        this.model = model;
    }

    public CCActionTableModel getModel() {
        return model;
    }

    /** Rows are drawn with the children of this view instead of the parent's. */
    public void setTiledView(ContainerView view) {
        tiledView = view;
    }

    /** Shown only inside the component that made it (a property sheet). */
    public void setOwned(boolean owned) {
        this.owned = owned;
    }

    protected View createChild(String name) {
        if (name.startsWith(CHILD_SELECTION_CHECKBOX)) {
            try {
                Integer.parseInt(name.substring(CHILD_SELECTION_CHECKBOX.length()));
                return new CCCheckBox(this, name, null);
            } catch (NumberFormatException e) {
                // not a check box name
            }
        } else if (name.equals(CHILD_SELECTION_RADIOBUTTON)) {
            return new CCRadioButton(this, name, null);
        }
        return super.createChild(name);
    }

    private ContainerViewBase rowContainer() {
        return (ContainerViewBase) (tiledView != null ? tiledView : getParent());
    }

    /**
     * Copies the submitted row selection and row inputs into the model.
     */
    public void restoreStateData() {
        RequestContext rc = getRequestContext();
        String type = model.getSelectionType();
        String radio = rc.getRequest().getParameter(getQualifiedName() + "." + CHILD_SELECTION_RADIOBUTTON);
        List editable = editableNames();
        ContainerViewBase container = rowContainer();
        for (int i = 0; i < model.getNumRows(); i++) {
            if ("single".equals(type)) {
                model.setRowSelected(i, String.valueOf(i).equals(radio));
            } else if ("multiple".equals(type)) {
                model.setRowSelected(i, "true".equals(rc.getRequest().getParameter(
                    getQualifiedName() + "." + CHILD_SELECTION_CHECKBOX + i)));
            }
            model.setRowIndex(i);
            for (int j = 0; j < editable.size(); j++) {
                String n = (String) editable.get(j);
                String v = rc.getRequest().getParameter(CCComponentModel.rowInputName(
                    container.getQualifiedName() + "." + n, i));
                if (v != null) {
                    model.setValue(n, v);
                }
            }
        }
    }

    private List editableNames() {
        List names = new java.util.ArrayList();
        for (Iterator it = model.getDescriptor().components.values().iterator(); it.hasNext();) {
            CCDescriptor.Item c = (CCDescriptor.Item) it.next();
            if (!model.getDescriptor().getLooseComponents().contains(c)
                && (c.kind.equals("textfield") || c.kind.equals("menu") || c.kind.equals("radio")
                    || c.kind.equals("checkbox") || c.kind.equals("hidden"))) {
                names.add(c.name);
            }
        }
        return names;
    }

    public void writePlainHtml(PlainRenderer r) throws ModelControlException {
        if (owned && !CCComponentModel.isRendering()) {
            return;
        }
        CCComponentModel.beginRendering();
        try {
            write(r);
        } finally {
            CCComponentModel.setRenderedRow(-1);
            CCComponentModel.endRendering();
        }
    }

    private void write(PlainRenderer r) throws ModelControlException {
        ContainerViewBase parent = (ContainerViewBase) getParent();
        ContainerViewBase container = rowContainer();
        CCDescriptor d = model.getDescriptor();
        String type = model.getSelectionType();
        boolean select = "single".equals(type) || "multiple".equals(type);
        r.write("<table class=\"actiontable\" id=\"" + PlainRenderer.escape(getQualifiedName()) + "\">\n");
        if (model.getTitle() != null) {
            r.write("<caption>" + PlainRenderer.escape(CCI18N.localize(model.getTitle()))
                + (model.isBasicFilterActive() && model.getBasicFilterLabel() != null
                    ? " (" + PlainRenderer.escape(model.getBasicFilterLabel()) + ")" : "")
                + "</caption>\n");
        }
        List loose = d.getLooseComponents();
        if (!loose.isEmpty()) {
            r.write("<tr><td colspan=\"" + (d.getGroups().size() + 1) + "\">");
            for (int i = 0; i < loose.size(); i++) {
                r.renderChild(parent, ((CCDescriptor.Item) loose.get(i)).name);
            }
            r.write("</td></tr>\n");
        }
        String filter = model.getAdvancedFilterChild();
        if (filter != null && (model.isAdvancedFilterActive()
            || "advancedFilterOption".equals(model.getValue("FilterMenu")))) {
            r.write("<tr><td colspan=\"" + (d.getGroups().size() + 1) + "\">");
            // a view of its own: its components show inside their own component only
            CCComponentModel.endRendering();
            try {
                r.renderChild(parent, filter);
            } finally {
                CCComponentModel.beginRendering();
            }
            r.write("</td></tr>\n");
        }
        List columns = d.getGroups();
        r.write("<tr>" + (select ? "<th></th>" : ""));
        for (int c = 0; c < columns.size(); c++) {
            CCDescriptor.Item col = (CCDescriptor.Item) columns.get(c);
            String key = model.getActionValue(col.name);
            r.write("<th>" + PlainRenderer.escape(CCI18N.localize(key != null ? key : col.name)) + "</th>");
        }
        r.write("</tr>\n");
        if (model.getNumRows() == 0) {
            String empty = model.getEmpty();
            r.write("<tr><td colspan=\"" + (columns.size() + 1) + "\">"
                + PlainRenderer.escape(empty == null ? "" : CCI18N.localize(empty)) + "</td></tr>\n");
        }
        for (int i = 0; i < model.getNumRows(); i++) {
            model.setRowIndex(i);
            CCComponentModel.setRenderedRow(-1);
            r.write("<tr>");
            if (select) {
                r.write("<td>" + selectionInput(type, i) + "</td>");
            }
            CCComponentModel.setRenderedRow(i);
            for (int c = 0; c < columns.size(); c++) {
                r.write("<td>");
                cell(r, container, ((CCDescriptor.Item) columns.get(c)).children);
                r.write("</td>");
            }
            r.write("</tr>\n");
        }
        CCComponentModel.setRenderedRow(-1);
        r.write("</table>\n");
    }

    private String selectionInput(String type, int i) {
        boolean on = model.isRowSelected(i);
        if ("single".equals(type)) {
            return "<input type=\"radio\" name=\"" + PlainRenderer.escape(getQualifiedName() + "."
                + CHILD_SELECTION_RADIOBUTTON) + "\" value=\"" + i + "\"" + (on ? " checked" : "") + ">";
        }
        CCCheckBox box = (CCCheckBox) getChild(CHILD_SELECTION_CHECKBOX + i);
        box.setValue(on ? "true" : "false");
        return "<input type=\"checkbox\" name=\"" + PlainRenderer.escape(box.getQualifiedName())
            + "\" value=\"true\"" + (on ? " checked" : "") + (box.isDisabled() ? " disabled" : "") + ">";
    }

    private void cell(PlainRenderer r, ContainerViewBase container, List items)
        throws ModelControlException {
        for (int k = 0; k < items.size(); k++) {
            CCDescriptor.Item item = (CCDescriptor.Item) items.get(k);
            if (item.kind.equals("href")) {
                View href = container.getChild(item.name);
                StringBuilder label = new StringBuilder();
                for (int n = 0; n < item.children.size(); n++) {
                    View t = container.getChild(((CCDescriptor.Item) item.children.get(n)).name);
                    Object v = (t instanceof DisplayField) ? ((DisplayField) t).getValue() : null;
                    label.append(v == null ? "" : CCI18N.localize(v.toString()));
                }
                if (href instanceof CCHref && ((CCHref) href).getValue() != null) {
                    r.link(href, label.length() > 0 ? label.toString() : href.getName());
                } else {
                    r.write(PlainRenderer.escape(label.toString()));
                }
            } else {
                r.renderChild(container, item.name);
            }
        }
    }
}
