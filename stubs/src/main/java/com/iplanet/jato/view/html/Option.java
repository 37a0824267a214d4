/*
 * Stand-in for the web application framework (com.iplanet.jato): one choice of an option list.
 */
package com.iplanet.jato.view.html;

public class Option {

    private final String label;

    private final String value;

    public Option(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
