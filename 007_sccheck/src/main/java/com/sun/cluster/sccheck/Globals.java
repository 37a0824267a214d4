package com.sun.cluster.sccheck;

/**
 * Common interface of the sccheck client and server classes. It holds no
 * constants the classes read; the buffer size of the wire protocol is in
 * <code>Protocol</code>.
 */
public interface Globals {

} // Globals
