/*
 * Stand-in for the web application framework (com.iplanet.jato): a page. It keeps the page session
 * (sent to the browser in jato.pageSession and restored from it), handles the request aimed at it
 * (fields get the submitted values, the command child's parent gets handle<Child>Request) and
 * displays itself: beginDisplay, then the page's JSP when the webapp has one (its output kept until
 * it is finished), else the plain renderer. Only the first display of a request reaches the
 * browser; a display started while another is running takes its place.
 */
package com.iplanet.jato.view;

import com.iplanet.jato.RequestContext;
import com.iplanet.jato.SecurityCheckException;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.iplanet.jato.view.html.PlainRenderer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class ViewBeanBase extends ContainerViewBase implements ViewBean {

    /** Request attribute holding the bean being displayed (read by the JSP tags). */
    public static final String DISPLAYED_VIEW_BEAN = "com.iplanet.jato.viewBean";

    /** Request parameter (and form field) carrying the page session. */
    public static final String PAGE_SESSION = "jato.pageSession";

    private static final String DEFAULT_COMMAND = "jato.defaultCommand";

    private static final String DISPLAYED = "com.iplanet.jato.displayed";

    private static final String DISPLAY_COUNT = "com.iplanet.jato.displayCount";

    /** The page session comes from the browser: only Java's value and collection types and the console's own. */
    private static final ObjectInputFilter PAGE_SESSION_TYPES =
        ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;com.sun.cluster.**;!*");

    private final HashMap pageSession = new HashMap();

    private RequestContext requestContext;

    private String defaultDisplayURL;

    public ViewBeanBase(String name) {
        super(null, name);
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public void setRequestContext(RequestContext rc) {
        requestContext = rc;
    }

    public void setDefaultDisplayURL(String url) {
        defaultDisplayURL = url;
    }

    public String getDefaultDisplayURL() {
        return defaultDisplayURL;
    }

    /**
     * "../" + the last segment of this bean's package, the URL of the module servlet serving it.
     */
    public String getModuleURL() {
        String pkg = getClass().getPackage().getName();
        return "../" + pkg.substring(pkg.lastIndexOf('.') + 1);
    }

    /**
     * The page name in URLs: the class's simple name without "ViewBean".
     */
    public String getRequestInvocationName() {
        String n = getClass().getSimpleName();
        return n.endsWith("ViewBean") ? n.substring(0, n.length() - "ViewBean".length()) : n;
    }

    public void securityCheck() throws SecurityCheckException {
    }

    public Object getPageSessionAttribute(String key) {
        return pageSession.get(key);
    }

    /**
     * Stores a page attribute; null removes it.
     */
    public void setPageSessionAttribute(String key, Serializable value) {
        if (value == null) {
            pageSession.remove(key);
        } else {
            pageSession.put(key, value);
        }
    }

    /**
     * The page session as URL- and HTML-safe text ("" when empty).
     */
    public String encodePageSession() {
        if (pageSession.isEmpty()) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bytes);
            oos.writeObject(pageSession);
            oos.close();
            return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException("Page session of " + getName() + " not serializable", e);
        }
    }

    /**
     * Restores the page session sent with the request in jato.pageSession.
     */
    protected void deserializePageAttributes() {
        RequestContext rc = getRequestContext();
        String text = (rc == null) ? null : rc.getRequest().getParameter(PAGE_SESSION);
        if (text == null || text.isEmpty()) {
            return;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(
                new ByteArrayInputStream(Base64.getUrlDecoder().decode(text)));
            ois.setObjectInputFilter(PAGE_SESSION_TYPES);
            pageSession.putAll((Map) ois.readObject());
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            throw new IllegalArgumentException("Bad " + PAGE_SESSION + " parameter", e);
        }
    }

    /**
     * Handles the request aimed at this page: restores the page session, gives each field named by
     * a request parameter its value, then invokes the command (the parameter naming a child whose
     * parent has handle<Child>Request, else jato.defaultCommand) or, with none, displays the page.
     */
    public boolean invokeRequestHandler() throws Exception {
        deserializePageAttributes();
        RequestContext rc = getRequestContext();
        HttpServletRequest request = rc.getRequest();
        View command = null;
        for (Iterator it = request.getParameterMap().entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            View v = resolve((String) e.getKey());
            if (v instanceof DisplayField) {
                String[] values = (String[]) e.getValue();
                ((DisplayField) v).setValue(values.length > 0 ? values[0] : "");
            }
            if (v != null && getRequestHandler(v) != null) {
                command = v;
            }
        }
        if (command == null) {
            String name = request.getParameter(DEFAULT_COMMAND);
            if (name != null) {
                command = resolve(name.startsWith(getQualifiedName() + ".")
                    ? name : getQualifiedName() + "." + name);
            }
        }
        Method handler = (command == null) ? null : getRequestHandler(command);
        if (handler == null) {
            forwardTo(rc);
            return true;
        }
        try {
            handler.invoke(command.getParent(), new Object[] {new RequestInvocationEvent(command)});
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof Exception) {
                throw (Exception) t;
            }
            throw (Error) t;
        }
        return true;
    }

    /**
     * The view named by a qualified name below this page, or null.
     */
    private View resolve(String qualifiedName) {
        String prefix = getQualifiedName() + ".";
        if (!qualifiedName.startsWith(prefix)) {
            return null;
        }
        View v = this;
        String[] parts = qualifiedName.substring(prefix.length()).split("\\.");
        for (int i = 0; i < parts.length && v != null; i++) {
            if (!(v instanceof ContainerView)) {
                return null;
            }
            try {
                v = ((ContainerView) v).getChild(parts[i]);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return v;
    }

    /**
     * The public handle<Name>Request(RequestInvocationEvent) of the view's parent, or null when the
     * view is no command.
     */
    public static Method getRequestHandler(View view) {
        View parent = view.getParent();
        if (parent == null) {
            return null;
        }
        try {
            return parent.getClass().getMethod("handle" + view.getName() + "Request",
                RequestInvocationEvent.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public void forwardTo(RequestContext rc) {
        display(getDefaultDisplayURL(), rc);
    }

    /**
     * Displays target through the given JSP instead of its default one.
     */
    public void forward(String url, ViewBean target, RequestContext rc) {
        ((ViewBeanBase) target).display(url, rc);
    }

    /**
     * True once a page has been written for this request.
     */
    public static boolean isDisplayed(RequestContext rc) {
        return rc.getRequest().getAttribute(DISPLAYED) != null;
    }

    /**
     * True when display number n of this request must not write: a page was written, or a later
     * display started.
     */
    public static boolean isSuperseded(RequestContext rc, int n) {
        return isDisplayed(rc)
            || ((Integer) rc.getRequest().getAttribute(DISPLAY_COUNT)).intValue() != n;
    }

    private void display(String url, RequestContext rc) {
        HttpServletRequest request = rc.getRequest();
        if (isDisplayed(rc)) {
            return;
        }
        if (requestContext == null) {
            requestContext = rc;
        }
        Integer count = (Integer) request.getAttribute(DISPLAY_COUNT);
        int n = (count == null) ? 1 : count.intValue() + 1;
        request.setAttribute(DISPLAY_COUNT, Integer.valueOf(n));
        request.setAttribute(DISPLAYED_VIEW_BEAN, this);
        HttpServletResponse response = rc.getResponse();
        try {
            beginDisplay(new DisplayEvent(this));
            if (isSuperseded(rc, n)) {
                return;
            }
            if (url != null && rc.getServletContext().getResource(url) != null) {
                // The JSP's tags write the children through this display's renderer; the page is
                // kept until it is finished, then sent with its final page session.
                CharArrayWriter jsp = new CharArrayWriter();
                final PrintWriter writer = new PrintWriter(jsp);
                request.setAttribute(PlainRenderer.class.getName(), new PlainRenderer(this, rc, n));
                try {
                    request.getRequestDispatcher(url).include(request,
                        new HttpServletResponseWrapper(response) {
                            public PrintWriter getWriter() {
                                return writer;
                            }
                        });
                } catch (ServletException | RuntimeException e) {
                    if (isSuperseded(rc, n)) {
                        return;
                    }
                    throw e;
                }
                if (isSuperseded(rc, n)) {
                    return;
                }
                request.setAttribute(DISPLAYED, Boolean.TRUE);
                writer.flush();
                response.setContentType("text/html; charset=UTF-8");
                response.getWriter().write(
                    jsp.toString().replace(PlainRenderer.PAGE_SESSION_MARK, encodePageSession()));
                return;
            }
            String html = new PlainRenderer(this, rc, n).renderPage();
            if (html == null || isSuperseded(rc, n)) {
                return;
            }
            request.setAttribute(DISPLAYED, Boolean.TRUE);
            response.setContentType("text/html; charset=UTF-8");
            response.getWriter().write(html);
        } catch (ModelControlException | ServletException | IOException e) {
            throw new IllegalStateException("Display of " + getName() + " failed", e);
        }
    }
}
