/*
 * Stand-in for the web application framework (com.iplanet.jato): a view showing one value; after a
 * form submission the value is the one submitted.
 */
package com.iplanet.jato.view;

public interface DisplayField extends View {

    Object getValue();

    void setValue(Object value);
}
