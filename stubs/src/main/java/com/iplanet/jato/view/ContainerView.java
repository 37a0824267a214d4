/*
 * Stand-in for the web application framework (com.iplanet.jato): a view holding named children.
 */
package com.iplanet.jato.view;

public interface ContainerView extends View {

    View getChild(String name);
}
