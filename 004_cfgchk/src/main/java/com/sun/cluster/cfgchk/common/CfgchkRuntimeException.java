package com.sun.cluster.cfgchk.common;

/**
 * Unchecked, so it can pass through methods without throws clauses. The annotation only silences
 * warnings, since an explicit serialVersionUID is declared.
 */
@SuppressWarnings("serial")
public class CfgchkRuntimeException extends java.lang.RuntimeException implements java.io.Serializable {

    private static final long serialVersionUID = 640357756240222308L;

    /**
     * Constructs a <code>CfgchkRuntimeException</code> with no specified detail message.
     */
    public CfgchkRuntimeException() { 
	super();
    }
    
    /**
     * Constructs a <code>CfgchkRuntimeException</code> with the specified detail message.
     *
     * @param   s   the detail message.
     */
    public CfgchkRuntimeException(String s) { 
	super(s);
    }
}
