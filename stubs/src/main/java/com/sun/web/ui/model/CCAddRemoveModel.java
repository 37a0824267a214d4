/*
 * Stand-in for the UI component library's add/remove model
 * (com.sun.web.ui.model.CCAddRemoveModel): the available and the selected choices.
 */
package com.sun.web.ui.model;

import com.iplanet.jato.model.Model;
import com.iplanet.jato.view.html.OptionList;
import com.sun.web.ui.view.addremove.CCAddRemove;

public class CCAddRemoveModel implements Model {

    private OptionList available = new OptionList();
    private OptionList selected = new OptionList();

    public void setAvailableOptionList(OptionList list) {
        available = (list == null) ? new OptionList() : list;
    }

    public OptionList getAvailableOptionList() {
        return available;
    }

    public void setSelectedOptionList(OptionList list) {
        selected = (list == null) ? new OptionList() : list;
    }

    public OptionList getSelectedOptionList() {
        return selected;
    }

    /**
     * The choices selected in control: those the user submitted, else the selected list.
     */
    public OptionList getSelectedOptionList(CCAddRemove control) {
        String[] chosen = control.getSubmittedValues();
        if (chosen == null) {
            return selected;
        }
        OptionList list = new OptionList();
        for (int i = 0; i < chosen.length; i++) {
            list.add(labelOf(chosen[i]), chosen[i]);
        }
        return list;
    }

    private String labelOf(String value) {
        OptionList[] lists = {selected, available};
        for (int l = 0; l < lists.length; l++) {
            for (int i = 0; i < lists[l].size(); i++) {
                if (value.equals(lists[l].getValue(i))) {
                    return lists[l].getLabel(i);
                }
            }
        }
        return value;
    }

    /** The model has no named values of its own. */
    public Object getValue(String name) {
        return null;
    }

    public void setValue(String name, Object value) {
    }
}
