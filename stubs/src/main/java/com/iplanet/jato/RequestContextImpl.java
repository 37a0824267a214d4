/*
 * Stand-in for the web application framework (com.iplanet.jato): the context of one request, made
 * by ApplicationServletBase.
 */
package com.iplanet.jato;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RequestContextImpl implements RequestContext {

    private final HttpServletRequest request;

    private final HttpServletResponse response;

    private final ServletContext servletContext;

    private final ModelManager modelManager;

    private ViewBeanManager viewBeanManager;

    public RequestContextImpl(HttpServletRequest request, HttpServletResponse response,
        ServletContext servletContext) {
        this.request = request;
        this.response = response;
        this.servletContext = servletContext;
        this.modelManager = new ModelManager(this);
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public ServletContext getServletContext() {
        return servletContext;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public ViewBeanManager getViewBeanManager() {
        return viewBeanManager;
    }

    public void setViewBeanManager(ViewBeanManager manager) {
        viewBeanManager = manager;
    }
}
