/*
 * Stand-in for the web application framework (com.iplanet.jato): models kept in the HTTP session,
 * so the requests of one user share them.
 */
package com.iplanet.jato;

import com.iplanet.jato.model.Model;

import javax.servlet.http.HttpSession;

public class ModelManager {

    private static final String PREFIX = "jato.model.";

    private final RequestContext requestContext;

    public ModelManager(RequestContext rc) {
        this.requestContext = rc;
    }

    /**
     * The model kept under name (the class name when name is null), made through the class's no-arg
     * constructor when absent.
     */
    public Model getModel(Class modelClass, String name, boolean lookInSession, boolean storeInSession) {
        HttpSession session = requestContext.getRequest().getSession(true);
        String key = PREFIX + (name != null ? name : modelClass.getName());
        Model model = null;
        if (lookInSession) {
            model = (Model) session.getAttribute(key);
        }
        if (model == null) {
            try {
                model = (Model) modelClass.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot create model " + modelClass, e);
            }
            if (storeInSession) {
                session.setAttribute(key, model);
            }
        }
        return model;
    }
}
