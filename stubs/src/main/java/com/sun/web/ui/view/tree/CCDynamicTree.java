/*
 * Stand-in for the UI component library's tree (com.sun.web.ui.view.tree.CCDynamicTree): the nodes
 * of its model as nested lists, each a link to the node's URL, with a turner link opening or
 * closing the nodes that have children. The selected and open nodes are its state data, kept in
 * the HTTP session between requests. A turner click calls the parent's
 * turnerClicked(RequestInvocationEvent, int id, String state).
 */
package com.sun.web.ui.view.tree;

import com.iplanet.jato.RequestContext;
import com.iplanet.jato.view.ContainerViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.iplanet.jato.view.html.PlainHtml;
import com.iplanet.jato.view.html.PlainRenderer;
import com.sun.web.ui.common.CCI18N;
import com.sun.web.ui.model.CCNavNode;
import com.sun.web.ui.model.CCTreeModel;
import com.sun.web.ui.view.alarm.CCAlarmObject;
import com.sun.web.ui.view.html.CCHref;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

public class CCDynamicTree extends ContainerViewBase implements PlainHtml {

    public static final String SELECTED_NODE = "SelectedNode";
    public static final String EXPANDED_NODES = "ExpandedNodes";
    public static final String CHILD_TURNER_HREF = "TurnerHref";

    private final CCTreeModel model;

    public CCDynamicTree(View parent, String name, CCTreeModel model) {
        super(parent, name);
        this.model = model;
        registerChild(CHILD_TURNER_HREF, CCHref.class);
        HttpSession s = session();
        if (s != null && s.getAttribute(sessionKey()) instanceof Map) {
            setStateData((Map) s.getAttribute(sessionKey()));
        }
    }

    private HttpSession session() {
        RequestContext rc = getRequestContext();
        return (rc == null) ? null : rc.getRequest().getSession(true);
    }

    private String sessionKey() {
        return CCDynamicTree.class.getName() + "." + getQualifiedName();
    }

    private void saveState() {
        HttpSession s = session();
        if (s != null) {
            s.setAttribute(sessionKey(), getStateData());
        }
    }

    public CCTreeModel getModel() {
        return model;
    }

    protected View createChild(String name) {
        if (name.equals(CHILD_TURNER_HREF)) {
            return new CCHref(this, name, null);
        }
        return super.createChild(name);
    }

    /** The selected node's id (key SelectedNode) and the open nodes' ids (ExpandedNodes). */
    public Map getStateData() {
        Map state = new HashMap();
        if (model.getSelectedNode() != null) {
            state.put(SELECTED_NODE, Integer.valueOf(model.getSelectedNode().getId()));
        }
        state.put(EXPANDED_NODES, new HashSet(model.getExpandedIds()));
        return state;
    }

    public void setStateData(Map state) {
        if (state == null) {
            return;
        }
        Object sel = state.get(SELECTED_NODE);
        if (sel instanceof Integer) {
            CCNavNode n = model.getNode(((Integer) sel).intValue());
            if (n != null) {
                model.setSelectedNode(n);
            }
        }
        Object open = state.get(EXPANDED_NODES);
        if (open instanceof Set) {
            model.getExpandedIds().clear();
            model.getExpandedIds().addAll((Set) open);
        }
        saveState();
    }

    /** Selects node and opens the nodes above it. */
    public void yokeTo(CCNavNode node) {
        model.setSelectedNode(node);
        for (CCNavNode p = node.getParent(); p != null; p = p.getParent()) {
            model.setExpanded(p, true);
        }
        saveState();
    }

    public void handleTurnerHrefRequest(RequestInvocationEvent event) throws Exception {
        Object v = ((CCHref) getChild(CHILD_TURNER_HREF)).getValue();
        CCNavNode n = (v == null) ? null : model.getNode(Integer.parseInt(v.toString()));
        if (n != null) {
            boolean open = !model.isExpanded(n);
            model.setExpanded(n, open);
            saveState();
            callParent("turnerClicked", event, n.getId(), open ? "expanded" : "collapsed");
        }
    }

    private void callParent(String method, RequestInvocationEvent event, int id, String arg)
        throws Exception {
        try {
            Method m = getParent().getClass().getMethod(method,
                new Class[] {RequestInvocationEvent.class, int.class, String.class});
            m.invoke(getParent(), new Object[] {event, Integer.valueOf(id), arg});
        } catch (NoSuchMethodException e) {
            // the parent does not listen
        } catch (InvocationTargetException e) {
            throw (e.getCause() instanceof Exception) ? (Exception) e.getCause() : e;
        }
    }

    public void writePlainHtml(PlainRenderer r) {
        r.write("<div class=\"tree\" id=\"" + PlainRenderer.escape(getQualifiedName()) + "\">\n");
        nodes(r, model.getNodes());
        r.write("</div>\n");
    }

    private void nodes(PlainRenderer r, List nodes) {
        r.write("<ul>\n");
        CCHref turner = (CCHref) getChild(CHILD_TURNER_HREF);
        for (int i = 0; i < nodes.size(); i++) {
            CCNavNode n = (CCNavNode) nodes.get(i);
            boolean open = model.isExpanded(n);
            r.write("<li id=\"node" + n.getId() + "\">");
            if (n.isExpandable() && !n.isRoot()) {
                turner.setValue(String.valueOf(n.getId()));
                r.link(turner, open ? "-" : "+");
            }
            String label = PlainRenderer.escape(CCI18N.localize(n.getLabel()));
            if (n == model.getSelectedNode()) {
                label = "<b>" + label + "</b>";
            }
            if (n.getAlarmSeverity() >= 0) {
                label += " <span class=\"alarm\">[" + new CCAlarmObject(n.getAlarmSeverity()) + "]</span>";
            }
            Object url = n.getValue();
            r.write(url == null ? label : "<a href=\"" + PlainRenderer.escape(url.toString())
                + "\" target=\"content\">" + label + "</a>");
            r.write("\n");
            if (open && !n.getChildren().isEmpty()) {
                nodes(r, n.getChildren());
            }
            r.write("</li>\n");
        }
        r.write("</ul>\n");
    }
}
