/*
 * Stand-in for the web application framework (com.iplanet.jato): a view with named children.
 * registerChild records a name; getChild makes the child on first use through createChild and
 * keeps it for the life of this view.
 */
package com.iplanet.jato.view;

import com.iplanet.jato.RequestContext;
import com.iplanet.jato.RequestManager;
import com.iplanet.jato.model.Model;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.event.ChildDisplayEvent;
import com.iplanet.jato.view.event.DisplayEvent;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ContainerViewBase implements ContainerView {

    private final View parent;

    private final String name;

    private final Map childTypes = new LinkedHashMap();

    private final Map children = new HashMap();

    private Model defaultModel;

    public ContainerViewBase(View parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public View getParent() {
        return parent;
    }

    public String getQualifiedName() {
        return (parent == null) ? name : parent.getQualifiedName() + "." + name;
    }

    public void registerChild(String name, Class type) {
        childTypes.put(name, type);
    }

    /**
     * The names registered so far, in order.
     */
    public String[] getChildNames() {
        return (String[]) childTypes.keySet().toArray(new String[0]);
    }

    protected View createChild(String name) {
        throw new IllegalArgumentException("Invalid child name [" + name + "]");
    }

    public View getChild(String name) {
        if (children.containsKey(name)) {
            return (View) children.get(name);
        }
        View child = createChild(name);
        children.put(name, child);
        return child;
    }

    public ViewBean getParentViewBean() {
        View v = parent;
        while (v != null && !(v instanceof ViewBean)) {
            v = v.getParent();
        }
        return (ViewBean) v;
    }

    /**
     * The context of the enclosing view bean, else of the request served on this thread.
     */
    public RequestContext getRequestContext() {
        ViewBean vb = getParentViewBean();
        RequestContext rc = (vb == null) ? null : vb.getRequestContext();
        return (rc != null) ? rc : RequestManager.getRequestContext();
    }

    public ViewBean getViewBean(Class viewBeanClass) {
        return getRequestContext().getViewBeanManager().getViewBean(viewBeanClass);
    }

    public Model getDefaultModel() {
        return defaultModel;
    }

    public void setDefaultModel(Model model) {
        defaultModel = model;
    }

    public Object getDisplayFieldValue(String childName) {
        return ((DisplayField) getChild(childName)).getValue();
    }

    public void beginDisplay(DisplayEvent event) throws ModelControlException {
    }

    public void endDisplay(DisplayEvent event) {
    }

    /**
     * Called before each child is displayed (once per row in a tiled view); false hides it.
     */
    public boolean beginChildDisplay(ChildDisplayEvent event) throws ModelControlException {
        return true;
    }
}
