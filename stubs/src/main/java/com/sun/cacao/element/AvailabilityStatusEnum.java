/*
 * Stand-in for the agent container's AvailabilityStatusEnum (com.sun.cacao.element).
 */
package com.sun.cacao.element;

public enum AvailabilityStatusEnum {
    FAILED, DEGRADED, OFF_LINE, DEPENDENCY
}
