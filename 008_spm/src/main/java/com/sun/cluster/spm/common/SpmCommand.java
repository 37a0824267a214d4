package com.sun.cluster.spm.common;

import com.iplanet.jato.RequestContext;
import com.sun.cluster.agent.auth.CommandExecutionException;
import com.sun.cluster.agent.auth.ExitStatus;

import java.io.IOException;
import java.io.Serializable;

/**
 * An operation run on each item the user checks on the CheckChoice page.
 * It is kept in the page session, so it is Serializable.
 */
public interface SpmCommand extends Serializable {

    /**
     * Runs the operation on one checked item.
     *
     * @param value the value of the checked choice
     */
    ExitStatus[] execute(RequestContext rc, Object value)
	throws CommandExecutionException, IOException;
}
