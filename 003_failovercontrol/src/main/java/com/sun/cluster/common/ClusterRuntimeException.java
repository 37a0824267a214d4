package com.sun.cluster.common;

/**
 * Unchecked exception thrown by the cluster agent modules when an operation fails.
 */
public class ClusterRuntimeException extends RuntimeException {

    /**
     * @param  message  the reason of the failure
     */
    public ClusterRuntimeException(String message) {
        super(message);
    }
}
