/*
 * Stand-in for the web application framework (com.iplanet.jato): the module servlet. A request
 * /<module>/<Page> is served by the bean <package of the servlet>.<Page>ViewBean: the context is
 * bound to the thread, initializeRequestContext runs, then securityCheck and (unless that already
 * displayed a page) invokeRequestHandler, which handles the command and displays the result.
 */
package com.iplanet.jato;

import com.iplanet.jato.view.ViewBean;
import com.iplanet.jato.view.ViewBeanBase;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ApplicationServletBase extends HttpServlet {

    /**
     * The package part of a fully qualified class name.
     */
    public static String getPackageName(String className) {
        int dot = className.lastIndexOf('.');
        return (dot < 0) ? "" : className.substring(0, dot);
    }

    /**
     * Called for each request after its context is made and bound, before any view bean is looked
     * up. The context starts with a view bean manager for this servlet's package.
     */
    protected void initializeRequestContext(RequestContext rc) {
    }

    /**
     * The module URL configured as init parameter "moduleURL", or null.
     */
    public String getModuleURL() {
        return getInitParameter("moduleURL");
    }

    protected void service(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {

        request.setCharacterEncoding("UTF-8");
        RequestContextImpl rc = new RequestContextImpl(request, response, getServletContext());
        rc.setViewBeanManager(new ViewBeanManager(rc, getPackageName(getClass().getName())));
        RequestContext outer = RequestManager.getRequestContext();
        RequestManager.setRequestContext(rc);
        try {
            initializeRequestContext(rc);
            String page = getPageName(request.getPathInfo());
            ViewBean vb = (page == null) ? null : rc.getViewBeanManager().getViewBean(page);
            if (!(vb instanceof ViewBeanBase)) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, "No page " + page);
                return;
            }
            ViewBeanBase bean = (ViewBeanBase) vb;
            bean.setRequestContext(rc);
            bean.securityCheck();
            bean.invokeRequestHandler();
        } catch (SecurityCheckException e) {
            // a refusal that has not shown a page of its own
            if (!ViewBeanBase.isDisplayed(rc)) {
                response.sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
            }
        } catch (ServletException | IOException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new ServletException(e);
        } finally {
            RequestManager.setRequestContext(outer);
        }
    }

    /**
     * The first segment of the path info: /NodeDetail -> NodeDetail.
     */
    private static String getPageName(String pathInfo) {
        if (pathInfo == null) {
            return null;
        }
        String p = pathInfo.startsWith("/") ? pathInfo.substring(1) : pathInfo;
        int slash = p.indexOf('/');
        if (slash >= 0) {
            p = p.substring(0, slash);
        }
        return p.isEmpty() ? null : p;
    }
}
