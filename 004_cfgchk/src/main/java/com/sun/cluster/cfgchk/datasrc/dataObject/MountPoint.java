/*
 * Wraps a mount point path together with its parent directory, which java.io.File computes once in
 * the constructor, so that isNested can tell whether another mount point sits directly above this
 * one.
 */
package com.sun.cluster.cfgchk.datasrc.dataObject;

import java.io.File;
import java.util.logging.Logger;

public class MountPoint {

    private String name = null;
    private String parent = null;
    private Logger logger = null;

    public MountPoint(String name, Logger l) {
        logger = l;
        this.name = name;
        parent = new File(name).getParent();
        logger.fine("name: " +  this.name);
        logger.fine(" parent: " + parent);
    }


    public boolean isNested(MountPoint otherMP) {
        boolean isMyparent = false;

        logger.fine("   ===>>  this name: " + name + "  otherMP: " + otherMP);

        // Only the immediate parent counts: for /global/foo/bar, /global/foo matches but /global
        // does not, and a root path has a null parent that never matches.
        if (otherMP.getName().equals(parent)) {
            isMyparent = true;
            logger.fine( "otherMP is my parent");
        }
        
        return isMyparent;
    }


    public String getName() {
        return name;
    }


    public String toString() {
        StringBuffer sb = new StringBuffer("");
        sb.append(name);
        return sb.toString();
    }
}
