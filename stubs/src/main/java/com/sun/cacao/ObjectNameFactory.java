/*
 * Stand-in for the agent container's ObjectNameFactory (com.sun.cacao): the one place that builds
 * object names, used by the container, its modules and their clients.
 */
package com.sun.cacao;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Builds the object names of the MBeans of one domain:
 * <code>domain:type=T</code> or <code>domain:type=T,instance="name"</code>, where T is the
 * interface's <code>TYPE</code> constant when it declares one, else its simple name.
 */
public class ObjectNameFactory {

    private String domain;

    public ObjectNameFactory(String domain) {
        this.domain = domain;
    }

    /**
     * The name of the MBean of the given interface; a singleton when instance is null.
     */
    public ObjectName getObjectName(Class iface, String instance) {
        String name = domain + ":type=" + getType(iface);
        if (instance != null)
            name += ",instance=" + ObjectName.quote(instance);
        return create(name);
    }

    /**
     * The pattern matching every instance of the given interface.
     */
    public ObjectName getObjectNamePattern(Class iface) {
        return create(domain + ":type=" + getType(iface) + ",*");
    }

    /**
     * The unquoted instance name of an object name, or null for a singleton.
     */
    public static String getInstanceName(ObjectName on) {
        String instance = on.getKeyProperty("instance");
        return (instance == null) ? null : ObjectName.unquote(instance);
    }

    private static String getType(Class iface) {
        try {
            java.lang.reflect.Field f = iface.getDeclaredField("TYPE");
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers()))
                return String.valueOf(f.get(null));
        } catch (NoSuchFieldException e) {
            // no TYPE constant: the simple name below
        } catch (IllegalAccessException e) {
            // not readable: the simple name below
        }
        return iface.getSimpleName();
    }

    private static ObjectName create(String name) {
        try {
            return new ObjectName(name);
        } catch (MalformedObjectNameException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }
}
