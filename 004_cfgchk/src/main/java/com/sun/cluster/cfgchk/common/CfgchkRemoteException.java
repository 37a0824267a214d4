package com.sun.cluster.cfgchk.common;

/**
 * Unchecked, so remote failures can propagate without throws clauses. The annotation only silences
 * warnings, since an explicit serialVersionUID is declared.
 */
@SuppressWarnings("serial")
public class CfgchkRemoteException  extends java.lang.RuntimeException implements java.io.Serializable {

    private static final long serialVersionUID = -6115197259142942894L;

    /**
     * Constructs a <code>CfgchkRemoteException</code> with no specified detail message.
     */
    public CfgchkRemoteException() { 
	super();
    }
    
    /**
     * Constructs a <code>CfgchkRemoteException</code> with the specified detail message.
     *
     * @param   s   the detail message.
     */
    public CfgchkRemoteException(String s) { 
	super(s);
    }
}
