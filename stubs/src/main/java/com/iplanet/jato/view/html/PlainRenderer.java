/*
 * Stand-in for the web application framework (com.iplanet.jato): writes a page as plain HTML where
 * the framework would run the page's JSP. After the page's beginDisplay it walks the registered
 * children, running the callbacks the framework runs (beginChildDisplay, begin<Child>Display,
 * end<Child>Display, content blocks, beginDisplay of child containers, the rows of a tiled view's
 * primary model), and writes the form scForm with the hidden field jato.pageSession, each field
 * with its qualified name and value, and each command as a button or link sending its qualified
 * name. A view implementing PlainHtml writes its own HTML with the helpers here. When the page has a
 * JSP, its tags write the children they name through the renderer of the display (child, beginContent,
 * endContent).
 */
package com.iplanet.jato.view.html;

import com.iplanet.jato.RequestContext;
import com.iplanet.jato.model.DatasetModel;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.BasicCommandField;
import com.iplanet.jato.view.ContainerViewBase;
import com.iplanet.jato.view.DisplayField;
import com.iplanet.jato.view.RequestHandlingTiledViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.ViewBean;
import com.iplanet.jato.view.ViewBeanBase;
import com.iplanet.jato.view.event.ChildContentDisplayEvent;
import com.iplanet.jato.view.event.ChildDisplayEvent;
import com.iplanet.jato.view.event.DisplayEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

public class PlainRenderer {

    /** Stands for the page session in the markup until the page is finished. */
    public static final String PAGE_SESSION_MARK = "\u0001jato.pageSession\u0001";

    private final ViewBeanBase page;

    private final RequestContext rc;

    private final int display;

    private StringBuilder out = new StringBuilder();

    /** Markup written when the page is finished (see later). */
    private List<java.util.function.Supplier<String>> late =
        new java.util.ArrayList<java.util.function.Supplier<String>>();

    /** Thrown when a forward made during the display took the response over. */
    private static final class Superseded extends RuntimeException {
        Superseded() {
            super(null, null, false, false);
        }
    }

    public PlainRenderer(ViewBeanBase page, RequestContext rc, int display) {
        this.page = page;
        this.rc = rc;
        this.display = display;
    }

    /**
     * The page's HTML (its beginDisplay has run), or null when another display took over. Where
     * its TreeNodeHiddenField has a value, the page reloads the tree on load as the console's
     * header tag writes it for a JSP page.
     */
    public String renderPage() throws ModelControlException {
        try {
            renderChildren(page);
        } catch (Superseded s) {
            return null;
        }
        String session = page.encodePageSession();
        String action = page.getModuleURL() + "/" + page.getRequestInvocationName();
        View tree = Arrays.asList(page.getChildNames()).contains("TreeNodeHiddenField")
            ? page.getChild("TreeNodeHiddenField") : null;
        Object value = (tree instanceof DisplayField) ? ((DisplayField) tree).getValue() : null;
        boolean reload = value != null && !value.toString().isEmpty();
        return "<html><head><title>" + escape(page.getName()) + "</title>" + SUBMIT_SCRIPT
            + (reload ? com.sun.cluster.spm.taglib.HeaderTag.wrapScript(
                com.sun.cluster.spm.taglib.HeaderTag.getReloadTreeString(tree.getQualifiedName())) : "")
            + "</head><body" + (reload ? " onload=\"reloadTree();\"" : "") + ">\n"
            + "<form name=\"scForm\" method=\"post\" action=\"" + escape(action) + "\">\n"
            + "<input type=\"hidden\" name=\"" + ViewBeanBase.PAGE_SESSION + "\" value=\""
            + session + "\">\n"
            + finish().replace(PAGE_SESSION_MARK, session)
            + "</form>\n</body></html>\n";
    }

    /**
     * The markup of one child of the container, with its display callbacks (for a tag of the
     * page's JSP).
     */
    public String child(ContainerViewBase c, String name) throws ModelControlException {
        out = new StringBuilder();
        renderChild(c, name);
        return finish();
    }

    /**
     * Markup known only when the page is finished, as a view displayed later may still set it
     * (a container view setting its page's title).
     */
    public void later(java.util.function.Supplier<String> markup) {
        out.append("\u0002").append(late.size()).append("\u0002");
        late.add(markup);
    }

    private String finish() {
        String html = out.toString();
        for (int i = 0; i < late.size(); i++) {
            html = html.replace("\u0002" + i + "\u0002", late.get(i).get());
        }
        return html;
    }

    /**
     * Runs begin<X>Display of a content block; false when it hides the block.
     */
    public boolean beginContent(ContainerViewBase c, String x) throws ModelControlException {
        return !Boolean.FALSE.equals(callback(c, "begin" + x + "Display", new ChildDisplayEvent(c, x)));
    }

    /**
     * Runs end<X>Display of a content block: the text replacing the block's content, else the content.
     */
    public String endContent(ContainerViewBase c, String x, String content) throws ModelControlException {
        Object end = callback(c, "end" + x + "Display", new ChildContentDisplayEvent(c, x, content));
        return (end != null) ? (String) end : content;
    }

    public void write(String html) {
        out.append(html);
    }

    /**
     * Stands for the final page session (URL- and HTML-safe) in markup written now.
     */
    public String pageSession() {
        return PAGE_SESSION_MARK;
    }

    public static String escape(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&': b.append("&amp;"); break;
            case '<': b.append("&lt;"); break;
            case '>': b.append("&gt;"); break;
            case '"': b.append("&quot;"); break;
            case '\'': b.append("&#39;"); break;
            default: b.append(c);
            }
        }
        return b.toString();
    }

    private void checkSuperseded() {
        if (ViewBeanBase.isSuperseded(rc, display)) {
            throw new Superseded();
        }
    }

    /**
     * The content blocks (begin/end<X>Display callbacks naming no child) and then each registered
     * child of the container.
     */
    public void renderChildren(ContainerViewBase c) throws ModelControlException {
        List children = Arrays.asList(c.getChildNames());
        TreeMap blocks = new TreeMap();
        Method[] methods = c.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            String name = methods[i].getName();
            Class[] params = methods[i].getParameterTypes();
            String x = null;
            if (name.startsWith("begin") && name.endsWith("Display") && params.length == 1
                && params[0] == ChildDisplayEvent.class && methods[i].getReturnType() == boolean.class) {
                x = name.substring(5, name.length() - 7);
            } else if (name.startsWith("end") && name.endsWith("Display") && params.length == 1
                && params[0] == ChildContentDisplayEvent.class && methods[i].getReturnType() == String.class) {
                x = name.substring(3, name.length() - 7);
            }
            if (x != null && !x.isEmpty() && !x.equals("Child") && !children.contains(x)) {
                blocks.put(x, x);
            }
        }
        for (Object x : blocks.keySet()) {
            renderBlock(c, (String) x);
        }
        for (int i = 0; i < children.size(); i++) {
            renderChild(c, (String) children.get(i));
        }
    }

    private void renderBlock(ContainerViewBase c, String x) throws ModelControlException {
        Object shown = callback(c, "begin" + x + "Display", new ChildDisplayEvent(c, x));
        if (Boolean.FALSE.equals(shown)) {
            return;
        }
        Object end = callback(c, "end" + x + "Display", new ChildContentDisplayEvent(c, x, ""));
        out.append("<div class=\"content\" id=\"").append(escape(c.getQualifiedName() + "." + x))
            .append("\">").append(end != null ? (String) end : "").append("</div>\n");
    }

    /**
     * One child of a container, with its display callbacks: beginChildDisplay and
     * begin<Child>Display may hide it, end<Child>Display may replace its markup.
     */
    public void renderChild(ContainerViewBase c, String name) throws ModelControlException {
        ChildDisplayEvent event = new ChildDisplayEvent(c, name);
        boolean shown = c.beginChildDisplay(event);
        checkSuperseded();
        if (!shown || Boolean.FALSE.equals(callback(c, "begin" + name + "Display", event))) {
            return;
        }
        StringBuilder outer = out;
        out = new StringBuilder();
        String content;
        try {
            renderView(c.getChild(name));
        } finally {
            content = out.toString();
            out = outer;
        }
        Object end = callback(c, "end" + name + "Display", new ChildContentDisplayEvent(c, name, content));
        out.append(end != null ? (String) end : content);
    }

    /**
     * A view: a container gets beginDisplay, then writes itself (PlainHtml) or its children (once
     * per row of a tiled view's primary model); a field gets the default markup of field().
     */
    public void renderView(View v) throws ModelControlException {
        if (v instanceof ContainerViewBase && !(v instanceof ViewBean)) {
            ContainerViewBase c = (ContainerViewBase) v;
            c.beginDisplay(new DisplayEvent(c));
            checkSuperseded();
            if (v instanceof PlainHtml) {
                ((PlainHtml) v).writePlainHtml(this);
                return;
            }
            out.append("<div class=\"view\" id=\"").append(escape(c.getQualifiedName())).append("\">\n");
            if (c instanceof RequestHandlingTiledViewBase
                && ((RequestHandlingTiledViewBase) c).getPrimaryModel() != null) {
                renderRows(c, ((RequestHandlingTiledViewBase) c).getPrimaryModel());
            } else {
                renderChildren(c);
            }
            out.append("</div>\n");
        } else if (v instanceof PlainHtml) {
            ((PlainHtml) v).writePlainHtml(this);
        } else if (v != null) {
            field(v);
        }
    }

    /**
     * The children of a container once per row of the model, as rows of a table.
     */
    public void renderRows(ContainerViewBase tiled, DatasetModel model) throws ModelControlException {
        out.append("<table class=\"rows\" id=\"").append(escape(tiled.getQualifiedName())).append("\">\n");
        for (int i = 0; i < model.getNumRows(); i++) {
            model.setRowIndex(i);
            out.append("<tr><td>\n");
            renderChildren(tiled);
            out.append("</td></tr>\n");
        }
        out.append("</table>\n");
    }

    /**
     * The default markup of a view that does not write itself: a command as a link (HREF) or
     * button (BasicCommandField has none), a field as its qualified name and value.
     */
    public void field(View v) {
        Object value = (v instanceof DisplayField) ? ((DisplayField) v).getValue() : null;
        String text = (value == null) ? "" : value.toString();
        if (ViewBeanBase.getRequestHandler(v) != null) {
            String label = text.isEmpty() ? label(v.getName()) : text;
            if (v instanceof HREF) {
                link(v, label);
            } else if (!(v instanceof BasicCommandField)) {
                button(v, label);
            }
        } else if (v instanceof DisplayField) {
            out.append("<div class=\"field\"><span class=\"name\">").append(escape(v.getQualifiedName()))
                .append("</span> <span class=\"value\" id=\"").append(escape(v.getQualifiedName()))
                .append("\">").append(escape(text)).append("</span></div>\n");
        } else {
            out.append("<!-- ").append(escape(v.getQualifiedName())).append(" -->\n");
        }
    }

    /**
     * The label of a command that has none: the words of its name, without its Button or Href
     * ending ("DGSwitchButton": "DG Switch").
     */
    public static String label(String name) {
        return name.replaceFirst("(Button|Href)$", "")
            .replaceAll("(?<=[a-z0-9])(?=[A-Z])|(?<=[A-Z])(?=[A-Z][a-z])", " ");
    }

    /** Posts the link's form with the link's command added, as the framework's links do. */
    static final String SUBMIT_SCRIPT = "<script>function submitWith(a, n, v) {"
        + " var f = a.form || document.forms.scForm; if (!f) return false;"
        + " var i = document.createElement('input'); i.type = 'hidden'; i.name = n; i.value = v;"
        + " f.appendChild(i); f.submit(); return true; }</script>";

    /**
     * A link to the page sending the command's qualified name with its value and the page session.
     */
    public void link(View command, String label) {
        link(command, label, false);
    }

    /**
     * As link(View, String); when postsForm, a click (with scripts on) posts scForm with the
     * command, so the form's values go too.
     */
    public void link(View command, String label, boolean postsForm) {
        Object value = (command instanceof DisplayField) ? ((DisplayField) command).getValue() : null;
        String href = page.getModuleURL() + "/" + page.getRequestInvocationName() + "?"
            + URLEncoder.encode(command.getQualifiedName(), StandardCharsets.UTF_8) + "="
            + URLEncoder.encode(value == null ? "" : value.toString(), StandardCharsets.UTF_8)
            + "&" + ViewBeanBase.PAGE_SESSION + "=" + PAGE_SESSION_MARK;
        String extra = (command instanceof HREF) ? ((HREF) command).getExtraHtml() : null;
        if (extra == null && postsForm) {
            extra = "onclick=\"return !submitWith(this, '"
                + escape(command.getQualifiedName().replace("'", "\\'")) + "', '"
                + escape((value == null ? "" : value.toString()).replace("'", "\\'")) + "')\"";
        }
        out.append("<a href=\"").append(escape(href)).append("\"")
            .append(extra != null ? " " + extra : "").append(">").append(escape(label)).append("</a>\n");
    }

    /**
     * A submit button of scForm sending the command's qualified name.
     */
    public void button(View command, String label) {
        out.append("<input type=\"submit\" name=\"").append(escape(command.getQualifiedName()))
            .append("\" value=\"").append(escape(label)).append("\">\n");
    }

    /**
     * Calls the container's public callback of that name, if it has one; null otherwise.
     */
    private Object callback(ContainerViewBase c, String name, ChildDisplayEvent event)
        throws ModelControlException {
        Method m;
        try {
            m = c.getClass().getMethod(name, event.getClass());
        } catch (NoSuchMethodException e) {
            return null;
        }
        try {
            Object result = m.invoke(c, new Object[] {event});
            checkSuperseded();
            return result;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof ModelControlException) {
                throw (ModelControlException) t;
            }
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            if (t instanceof Error) {
                throw (Error) t;
            }
            throw new IllegalStateException(t);
        }
    }
}
