package com.sun.cluster.spm.common;

import com.iplanet.jato.ApplicationServletBase;
import com.iplanet.jato.RequestContext;

/**
 * Base of the module servlets of the console. Each module installs its
 * own view bean manager after this setup.
 */
public abstract class SunPlexManagerServletBase extends ApplicationServletBase {

    /**
     * The pages keep their state in the HTTP session (JMX connections, tree
     * state, command results), so the session is opened before any page.
     */
    protected void initializeRequestContext(RequestContext rc) {
	super.initializeRequestContext(rc);
	rc.getRequest().getSession(true);
    }
}
