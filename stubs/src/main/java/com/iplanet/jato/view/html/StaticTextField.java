/*
 * Stand-in for the web application framework (com.iplanet.jato): a read-only text field.
 */
package com.iplanet.jato.view.html;

import com.iplanet.jato.view.BasicDisplayField;
import com.iplanet.jato.view.View;

public class StaticTextField extends BasicDisplayField {

    public StaticTextField(View parent, String name, Object value) {
        super(parent, name, value);
    }
}
