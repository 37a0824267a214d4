/*
 * Stand-in for the web application framework (com.iplanet.jato): a page, the top container of a
 * request, with its page session (attributes that survive one browser round trip).
 */
package com.iplanet.jato.view;

import com.iplanet.jato.RequestContext;

import java.io.Serializable;

public interface ViewBean extends ContainerView {

    void forwardTo(RequestContext rc);

    Object getPageSessionAttribute(String key);

    void setPageSessionAttribute(String key, Serializable value);

    RequestContext getRequestContext();

    String getModuleURL();

    String getRequestInvocationName();
}
