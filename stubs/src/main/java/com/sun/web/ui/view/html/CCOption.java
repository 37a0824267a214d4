/*
 * Stand-in for the UI component library's option (com.sun.web.ui.view.html.CCOption): a choice of
 * a menu; its label is a message key or text; it may be disabled.
 */
package com.sun.web.ui.view.html;

import com.iplanet.jato.view.html.Option;

public class CCOption extends Option {

    private final boolean disabled;

    public CCOption(String label, String value) {
        this(label, value, false);
    }

    public CCOption(String label, String value, boolean disabled) {
        super(label, value);
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
