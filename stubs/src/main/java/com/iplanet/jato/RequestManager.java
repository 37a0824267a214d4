/*
 * Stand-in for the web application framework (com.iplanet.jato): the context of the request served
 * on this thread, bound by ApplicationServletBase for the whole request.
 */
package com.iplanet.jato;

public class RequestManager {

    private static final ThreadLocal current = new ThreadLocal();

    public static RequestContext getRequestContext() {
        return (RequestContext) current.get();
    }

    static void setRequestContext(RequestContext rc) {
        if (rc == null) {
            current.remove();
        } else {
            current.set(rc);
        }
    }
}
