/*
 * Stand-in for the web application framework (com.iplanet.jato): a named value store that display
 * fields bound to it read and write.
 */
package com.iplanet.jato.model;

public interface Model {

    Object getValue(String name);

    void setValue(String name, Object value);
}
