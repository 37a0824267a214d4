/*
 * Stand-in for the web application framework (com.iplanet.jato): a model failed during display.
 */
package com.iplanet.jato.model;

public class ModelControlException extends Exception {

    public ModelControlException() {
        super();
    }

    public ModelControlException(String message) {
        super(message);
    }
}
