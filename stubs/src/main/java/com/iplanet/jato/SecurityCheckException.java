/*
 * Stand-in for the web application framework (com.iplanet.jato): the exception a view bean's
 * securityCheck may throw to refuse a request.
 */
package com.iplanet.jato;

public class SecurityCheckException extends Exception {

    public SecurityCheckException() {
        super();
    }

    public SecurityCheckException(String message) {
        super(message);
    }
}
