/*
 * Stand-in for the web application framework (com.iplanet.jato): a model context that does not exist.
 */
package com.iplanet.jato.model;

public class InvalidContextException extends Exception {

    public InvalidContextException(String message) {
        super(message);
    }
}
