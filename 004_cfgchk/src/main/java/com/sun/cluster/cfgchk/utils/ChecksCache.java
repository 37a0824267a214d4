package com.sun.cluster.cfgchk.utils;

import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * One check jar and the entries of it that are check classes.
 */
public class ChecksCache {

    public JarFile jar = null;
    public JarEntry[] entries = null;

    public ChecksCache(JarFile jar, JarEntry[] entries) {
	this.jar = jar;
	this.entries = entries;
    }
}
