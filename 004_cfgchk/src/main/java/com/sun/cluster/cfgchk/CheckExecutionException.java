package com.sun.cluster.cfgchk;

/**
 * The only checked exception a check's isApplicable() and doCheck() declare. It carries the
 * throwable that stopped the check, for the log.
 */
public class CheckExecutionException extends Exception {

    private static final long serialVersionUID = 1L;

    private Throwable payload = null;

    public CheckExecutionException(String msg) {
	super(msg);
	payload = this;
    }

    public CheckExecutionException(Throwable t) {
	super(t);
	payload = t;
    }

    /**
     * @return the throwable that stopped the check (this exception when built from a message)
     */
    public Throwable getPayloadThrowable() {
	return payload;
    }
}
