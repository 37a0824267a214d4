/*
 * Stand-in for the web application framework (com.iplanet.jato): a named element of a page.
 * The qualified name (parent's qualified name + "." + name; a view bean's is its name) is the
 * name of the element in the HTML form and in commands.
 */
package com.iplanet.jato.view;

public interface View {

    String getName();

    String getQualifiedName();

    View getParent();
}
