/*
 * Stand-in for the web application framework (com.iplanet.jato): makes and keeps the view beans of
 * one request. Page name P is the class <package>.<P>ViewBean; any class can be asked for.
 */
package com.iplanet.jato;

import com.iplanet.jato.view.ViewBean;
import com.iplanet.jato.view.ViewBeanBase;

import java.util.HashMap;
import java.util.Map;

public class ViewBeanManager {

    private final RequestContext requestContext;

    private final String packageName;

    private final Map beans = new HashMap();

    public ViewBeanManager(RequestContext rc, String packageName) {
        this.requestContext = rc;
        this.packageName = packageName;
    }

    /**
     * The bean of page name, or null when this package has no such page.
     */
    public ViewBean getViewBean(String pageName) {
        Class c;
        try {
            c = Class.forName(packageName + "." + pageName + "ViewBean", true,
                getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
        if (!ViewBean.class.isAssignableFrom(c) || java.lang.reflect.Modifier.isAbstract(c.getModifiers())) {
            return null;
        }
        return getViewBean(c);
    }

    /**
     * The request's instance of that class, made through its public no-arg constructor.
     */
    public ViewBean getViewBean(Class viewBeanClass) {
        ViewBean vb = (ViewBean) beans.get(viewBeanClass);
        if (vb == null) {
            try {
                vb = (ViewBean) viewBeanClass.getConstructor().newInstance();
            } catch (java.lang.reflect.InvocationTargetException e) {
                Throwable t = e.getCause();
                if (t instanceof RuntimeException) {
                    throw (RuntimeException) t;
                }
                if (t instanceof Error) {
                    throw (Error) t;
                }
                throw new IllegalStateException("Cannot create " + viewBeanClass, t);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot create " + viewBeanClass, e);
            }
            if (vb instanceof ViewBeanBase) {
                ((ViewBeanBase) vb).setRequestContext(requestContext);
            }
            beans.put(viewBeanClass, vb);
        }
        return vb;
    }
}
