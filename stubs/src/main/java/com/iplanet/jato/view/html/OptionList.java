/*
 * Stand-in for the web application framework (com.iplanet.jato): an ordered list of choices.
 */
package com.iplanet.jato.view.html;

import java.util.ArrayList;
import java.util.List;

public class OptionList {

    private final List options = new ArrayList();

    public OptionList() {
    }

    public OptionList(String[] labels, String[] values) {
        for (int i = 0; i < labels.length; i++) {
            add(labels[i], values[i]);
        }
    }

    public void add(String label, String value) {
        options.add(new Option(label, value));
    }

    public void add(Option option) {
        options.add(option);
    }

    public int size() {
        return options.size();
    }

    public Option get(int index) {
        return (Option) options.get(index);
    }

    public String getValue(int index) {
        return get(index).getValue();
    }

    public String getLabel(int index) {
        return get(index).getLabel();
    }
}
