/*
 * Stand-in for the UI component library's wizard (com.sun.web.ui.view.wizard.CCWizard): shows the
 * current page of an application wizard (WizardInterface) with its step texts and the Previous,
 * Next (Finish on the last page) and Cancel buttons, and moves between pages as the wizard
 * allows. The wizard and its position are kept in WizardCache under the wizard's name.
 */
package com.sun.web.ui.view.wizard;

import com.iplanet.jato.RequestContext;
import com.iplanet.jato.model.Model;
import com.iplanet.jato.model.ModelControlException;
import com.iplanet.jato.view.ContainerViewBase;
import com.iplanet.jato.view.View;
import com.iplanet.jato.view.event.DisplayEvent;
import com.iplanet.jato.view.event.RequestInvocationEvent;
import com.iplanet.jato.view.html.PlainHtml;
import com.iplanet.jato.view.html.PlainRenderer;
import com.sun.web.ui.common.CCI18N;
import com.sun.web.ui.model.wizard.WizardCache;
import com.sun.web.ui.model.wizard.WizardEvent;
import com.sun.web.ui.model.wizard.WizardInterface;
import com.sun.web.ui.view.html.CCButton;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;

public class CCWizard extends ContainerViewBase implements PlainHtml {

    public static final String CHILD_NEXT = "nextButton";
    public static final String CHILD_PREVIOUS = "previousButton";
    public static final String CHILD_CANCEL = "cancelButton";

    /** A running wizard: the application's wizard, its page and the pages before it. */
    public static class State {
        final WizardInterface wizard;
        String pageId;
        final LinkedList history = new LinkedList();
        /** The opener's URL (with its page session) invoking its refresh command. */
        final String refreshUrl;
        boolean closed = false;

        State(WizardInterface wizard, String refreshUrl) {
            this.wizard = wizard;
            this.pageId = wizard.getFirstPageId();
            this.refreshUrl = refreshUrl;
        }
    }

    private final String wizardName;
    private final State state;
    private View page = null;

    /**
     * @param wizardName the name the wizard is cached under
     * @param state the wizard
     */
    public CCWizard(View parent, String name, String wizardName, State state) {
        super(parent, name);
        this.wizardName = wizardName;
        this.state = state;
        registerChild(CHILD_PREVIOUS, CCButton.class);
        registerChild(CHILD_NEXT, CCButton.class);
        registerChild(CHILD_CANCEL, CCButton.class);
    }

    /** Starts the wizard of that class (its static create(RequestContext)). */
    static State start(RequestContext rc, String className, String refreshUrl) throws Exception {
        Method create = Class.forName(className).getMethod("create", RequestContext.class);
        return new State((WizardInterface) create.invoke(null, rc), refreshUrl);
    }

    private String pageChildName() {
        return "Page" + state.pageId;
    }

    /** The current page, made on first use. */
    public View getPage() {
        return getChild(pageChildName());
    }

    protected View createChild(String name) {
        if (name.equals(CHILD_NEXT) || name.equals(CHILD_PREVIOUS) || name.equals(CHILD_CANCEL)) {
            return new CCButton(this, name, null);
        }
        if (name.equals(pageChildName())) {
            Class c = state.wizard.getPageClass(state.pageId);
            Model m = state.wizard.getPageModel(state.pageId);
            try {
                try {
                    return (View) c.getConstructor(View.class, Model.class, String.class)
                        .newInstance(this, m, name);
                } catch (NoSuchMethodException e) {
                    return (View) c.getConstructor(View.class, Model.class).newInstance(this, m);
                }
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Cannot create wizard page " + c, e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create wizard page " + c, e);
            }
        }
        return super.createChild(name);
    }

    private WizardEvent event() {
        return new WizardEvent(wizardName, state.pageId, getPage(), null);
    }

    /** Next (Finish on the last page); the name follows the child "nextButton". */
    public void handlenextButtonRequest(RequestInvocationEvent e) {
        WizardInterface w = state.wizard;
        String id = state.pageId;
        if (w.isFinishPageId(id)) {
            if (w.finishStep(event())) {
                w.done(id);
                state.closed = true;
            }
        } else if (w.nextStep(event())) {
            state.history.addLast(id);
            state.pageId = w.getNextPageId(id);
        }
        getParentViewBean().forwardTo(getRequestContext());
    }

    public void handlepreviousButtonRequest(RequestInvocationEvent e) {
        if (!state.history.isEmpty() && state.wizard.previousStep(event())) {
            state.pageId = (String) state.history.removeLast();
        }
        getParentViewBean().forwardTo(getRequestContext());
    }

    public void handlecancelButtonRequest(RequestInvocationEvent e) {
        if (state.wizard.cancelStep(event())) {
            state.closed = true;
        }
        getParentViewBean().forwardTo(getRequestContext());
    }

    public void writePlainHtml(PlainRenderer r) throws ModelControlException {
        WizardInterface w = state.wizard;
        String title = w.getTitle();
        r.write("<div class=\"wizard\" id=\"" + PlainRenderer.escape(getQualifiedName()) + "\">\n<h1>"
            + PlainRenderer.escape(CCI18N.localize(title == null ? w.getName() : title)) + "</h1>\n");
        if (state.closed) {
            WizardCache.remove(wizardName);
            r.write("<p><a href=\"" + PlainRenderer.escape(state.refreshUrl) + "\">"
                + PlainRenderer.escape(CCI18N.localize("wizard.button.close")) + "</a></p>\n</div>\n");
            return;
        }
        String id = state.pageId;
        View p = getPage();
        try {
            Method m = p.getClass().getMethod("beginComponentDisplay", DisplayEvent.class);
            m.invoke(p, new DisplayEvent(p));
        } catch (NoSuchMethodException e) {
            // the page has nothing to prepare
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof ModelControlException) {
                throw (ModelControlException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        r.write("<h2>" + PlainRenderer.escape(text(w.getStepTitle(id))) + "</h2>\n<p>"
            + PlainRenderer.escape(text(w.getStepInstruction(id))) + "</p>\n");
        r.renderChild(this, pageChildName());
        CCButton next = (CCButton) getChild(CHILD_NEXT);
        if (next.getDisplayLabel() == null) {
            next.setDisplayLabel(w.isFinishPageId(id) ? "wizard.button.finish" : "wizard.button.next");
        }
        ((CCButton) getChild(CHILD_PREVIOUS)).setDisplayLabel("wizard.button.previous");
        ((CCButton) getChild(CHILD_CANCEL)).setDisplayLabel("wizard.button.cancel");
        if (w.hasPreviousPageId(id) && !state.history.isEmpty()) {
            r.renderChild(this, CHILD_PREVIOUS);
        }
        r.renderChild(this, CHILD_NEXT);
        r.renderChild(this, CHILD_CANCEL);
        r.write("</div>\n");
    }

    private static String text(String keyOrText) {
        return (keyOrText == null) ? "" : CCI18N.localize(keyOrText);
    }
}
