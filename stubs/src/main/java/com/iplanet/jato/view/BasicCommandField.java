/*
 * Stand-in for the web application framework (com.iplanet.jato): a command child with no markup,
 * invoked by its qualified name (a request parameter or jato.defaultCommand).
 */
package com.iplanet.jato.view;

public class BasicCommandField extends BasicDisplayField {

    public BasicCommandField(View parent, String name) {
        super(parent, name, null);
    }
}
