/*
 * Stand-in for the agent container's OperationalStateEnum (com.sun.cacao.element).
 */
package com.sun.cacao.element;

public enum OperationalStateEnum {
    ENABLED, DISABLED
}
