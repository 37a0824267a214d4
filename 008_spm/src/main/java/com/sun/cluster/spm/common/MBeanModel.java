package com.sun.cluster.spm.common;

import com.iplanet.jato.RequestContext;
import com.sun.cacao.ObjectNameFactory;
import com.sun.cacao.agent.JmxClient;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

/**
 * Access to the MBeans of the cluster agents through the JMX connection
 * of the session (JmxServerConnection). An MBean is named by its interface
 * (domain = the interface's package) and its instance name; a null
 * instance names the single MBean of a manager interface.
 */
public class MBeanModel {

    /**
     * Proxy of one MBean.
     *
     * @exception IllegalArgumentException when no such MBean is registered
     * @exception IOException when the agent cannot be reached
     */
    public static Object getMBeanProxy(RequestContext rc, String endpoint,
	Class mbeanInterface, String instanceName) throws IOException {
	MBeanServerConnection mbsc =
	    JmxServerConnection.getConnection(rc, endpoint);

	try {
	    return JmxClient.getMBeanProxy(mbsc, getFactory(mbeanInterface),
		mbeanInterface, instanceName, false);
	} catch (UncheckedIOException e) {
	    throw e.getCause();
	}
    }

    /**
     * Proxy of one MBean. A proxy reads the agent on each call, so it is
     * always fresh: refresh changes nothing.
     */
    public static Object getMBeanProxy(RequestContext rc, String endpoint,
	Class mbeanInterface, String instanceName, boolean refresh)
	throws IOException {
	return getMBeanProxy(rc, endpoint, mbeanInterface, instanceName);
    }

    /**
     * Proxy whose getters answer the attribute values read at once when it
     * is made; its other methods call the MBean.
     */
    public static Object getMBeanSnapshotProxy(RequestContext rc,
	String endpoint, Class mbeanInterface, String instanceName)
	throws IOException {
	final Object live = getMBeanProxy(rc, endpoint, mbeanInterface,
	    instanceName);
	MBeanServerConnection mbsc =
	    JmxServerConnection.getConnection(rc, endpoint);
	ObjectName on = getFactory(mbeanInterface).getObjectName(
	    mbeanInterface, instanceName);
	final Map values = new HashMap();

	try {
	    MBeanAttributeInfo infos[] = mbsc.getMBeanInfo(on).getAttributes();
	    String names[] = new String[infos.length];
	    for (int i = 0; i < infos.length; i++) {
		names[i] = infos[i].getName();
	    }
	    AttributeList list = mbsc.getAttributes(on, names);
	    for (Iterator i = list.iterator(); i.hasNext();) {
		Attribute a = (Attribute) i.next();
		values.put(a.getName(), a.getValue());
	    }
	} catch (InstanceNotFoundException e) {
	    throw new IllegalArgumentException(e.getMessage());
	} catch (IOException e) {
	    throw e;
	} catch (Exception e) {
	    throw new IOException(e.getMessage());
	}

	InvocationHandler handler = new InvocationHandler() {
	    public Object invoke(Object proxy, Method m, Object[] args)
		throws Throwable {
		String attribute = getAttributeName(m);
		if ((attribute != null) && values.containsKey(attribute)) {
		    return values.get(attribute);
		}
		try {
		    return m.invoke(live, args);
		} catch (InvocationTargetException e) {
		    throw e.getCause();
		}
	    }
	};
	return Proxy.newProxyInstance(mbeanInterface.getClassLoader(),
	    new Class[] { mbeanInterface }, handler);
    }

    /**
     * Proxies of every MBean of the interface matching the query (null:
     * all of them).
     */
    public static List getMBeanProxies(RequestContext rc, String endpoint,
	Class mbeanInterface, boolean refresh, QueryExp query)
	throws IOException {
	MBeanServerConnection mbsc =
	    JmxServerConnection.getConnection(rc, endpoint);

	try {
	    return JmxClient.getMBeanProxies(mbsc, getFactory(mbeanInterface),
		mbeanInterface, false, query);
	} catch (UncheckedIOException e) {
	    throw e.getCause();
	}
    }

    /**
     * Instance names of the MBeans of the interface matching the query
     * (null: all of them), in ascending order.
     */
    public static Set getInstanceNames(RequestContext rc, String endpoint,
	Class mbeanInterface, QueryExp query) throws IOException {
	Set names = new TreeSet();
	Iterator i = queryNames(rc, endpoint, mbeanInterface, query)
	    .iterator();

	while (i.hasNext()) {
	    String name = ObjectNameFactory.getInstanceName(
		(ObjectName) i.next());
	    if (name != null) {
		names.add(name);
	    }
	}
	return names;
    }

    /**
     * Value of one attribute of each MBean of the interface matching the
     * query, by instance name.
     *
     * @param instanceName only this instance, or null for every match
     */
    public static Map getAttributeValues(RequestContext rc, String endpoint,
	Class mbeanInterface, String attributeName, String instanceName,
	QueryExp query) throws IOException, AttributeNotFoundException,
	InstanceNotFoundException, MBeanException, ReflectionException {
	MBeanServerConnection mbsc =
	    JmxServerConnection.getConnection(rc, endpoint);
	Map values = new HashMap();
	Iterator i = queryNames(rc, endpoint, mbeanInterface, query)
	    .iterator();

	while (i.hasNext()) {
	    ObjectName on = (ObjectName) i.next();
	    String name = ObjectNameFactory.getInstanceName(on);
	    if ((instanceName == null) || instanceName.equals(name)) {
		values.put(name, mbsc.getAttribute(on, attributeName));
	    }
	}
	return values;
    }

    private static Set queryNames(RequestContext rc, String endpoint,
	Class mbeanInterface, QueryExp query) throws IOException {
	MBeanServerConnection mbsc =
	    JmxServerConnection.getConnection(rc, endpoint);

	return mbsc.queryNames(getFactory(mbeanInterface)
	    .getObjectNamePattern(mbeanInterface), query);
    }

    private static ObjectNameFactory getFactory(Class mbeanInterface) {
	return new ObjectNameFactory(mbeanInterface.getPackage().getName());
    }

    /**
     * The attribute a getter reads ("getName" and "isOnline" read "Name"
     * and "Online"), or null for an operation.
     */
    private static String getAttributeName(Method m) {
	if ((m.getParameterTypes().length != 0)
	    || (m.getReturnType() == Void.TYPE)) {
	    return null;
	}
	String name = m.getName();
	if (name.startsWith("get") && (name.length() > 3)) {
	    return name.substring(3);
	}
	if (name.startsWith("is") && (name.length() > 2)) {
	    return name.substring(2);
	}
	return null;
    }
}
