/*
 * Stand-in for the web application framework (com.iplanet.jato): passed to handle<Child>Request;
 * the source is the command child that the request named.
 */
package com.iplanet.jato.view.event;

import java.util.EventObject;

public class RequestInvocationEvent extends EventObject {

    public RequestInvocationEvent(Object source) {
        super(source);
    }
}
