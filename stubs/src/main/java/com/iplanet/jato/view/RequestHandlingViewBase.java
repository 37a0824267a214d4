/*
 * Stand-in for the web application framework (com.iplanet.jato): a container that receives the
 * handle<Child>Request calls of its own command children.
 */
package com.iplanet.jato.view;

public class RequestHandlingViewBase extends ContainerViewBase {

    public RequestHandlingViewBase(View parent, String name) {
        super(parent, name);
    }
}
