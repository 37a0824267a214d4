package com.sun.cluster.cfgchk.utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.ProtectionDomain;
import java.util.jar.JarEntry;

/**
 * Loads check classes from the jar of the checks cache last set. A class is read from that jar
 * when the jar holds it (inner classes included); any other class, such as BasicCheck, comes
 * from the parent loader. A class already defined is returned again, so a check can be loaded
 * once per data source.
 */
public class JarClassLoader extends ClassLoader {

    private ProtectionDomain pd = null;
    private ChecksCache cache = null;

    public JarClassLoader(ClassLoader parent, ProtectionDomain pd) {
	super(parent);
	this.pd = pd;
    }

    /**
     * Set the jar the next classes are read from.
     */
    public void setChecksCache(ChecksCache cache) {
	this.cache = cache;
    }

    protected synchronized Class loadClass(String name, boolean resolve)
	throws ClassNotFoundException {

	Class c = findLoadedClass(name);
	if (c == null) {
	    byte[] b = readFromJar(name);
	    if (b != null) {
		c = defineClass(name, b, 0, b.length, pd);
	    } else {
		return super.loadClass(name, resolve);
	    }
	}
	if (resolve) {
	    resolveClass(c);
	}
	return c;
    }

    /**
     * @return the bytes of the class in the current jar, or null if the jar lacks it
     */
    private byte[] readFromJar(String name) throws ClassNotFoundException {
	if (cache == null || cache.jar == null) {
	    return null;
	}
	JarEntry je = cache.jar.getJarEntry(name.replace('.', '/') + ".class");
	if (je == null) {
	    return null;
	}
	try (InputStream in = cache.jar.getInputStream(je)) {
	    return in.readAllBytes();
	} catch (IOException e) {
	    throw new ClassNotFoundException(name, e);
	}
    }
}
