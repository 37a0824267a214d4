/*
 * Holds the parsed vfstab entries of one node and returns them as arrays, either all of them or
 * only global ones. setEntries supplies a list of VfstabEntry objects that every getter reads; it
 * must be called first or the getters return empty arrays. Global selection happens in
 * toVfstabEntryArray, and getGlobalEntries(false) then also drops mount points that contain
 * "node@".
 */
package com.sun.cluster.cfgchk.datasrc.fileObject;

import com.sun.cluster.cfgchk.datasrc.BasicObject;
import com.sun.cluster.cfgchk.datasrc.InfoMessageObject;
import com.sun.cluster.cfgchk.datasrc.dataObject.VfstabEntry;
import com.sun.cluster.cfgchk.utils.logger.RemoteLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.logging.Logger;

public class Vfstab extends BasicObject implements InfoMessageObject, Serializable {

    private static final long serialVersionUID = 8503207141497524473L;

    /**
     * Holds VfstabEntry objects, not text lines; each element is cast to VfstabEntry when read.
     */
    private ArrayList lines = null;
    private String nodename = null;
    private static transient Logger logger = RemoteLogger.getRemoteLogger();

    public Vfstab(String nodeName) {
        logger.info("Vfstab() -- ENTER --");

	this.nodename = nodeName;

        logger.info("Vfstab() -- EXIT --");
    }

    /**
     * Stores the caller's list reference as is; later changes to that list show up in the next
     * getter call.
     */
    public void setEntries(ArrayList vfstabLines) {
	this.lines = vfstabLines;
    }

    public VfstabEntry[] getEntries() {
	return toVfstabEntryArray(lines);
    }

    private VfstabEntry[] getEntries(boolean globalOnly) {
	return toVfstabEntryArray(lines, globalOnly);
    }

    public VfstabEntry[] getGlobalEntries() {
	// Keeps the node@ entries by default.
	return getGlobalEntries(true);
    }

    /**
     * Both result arrays have as many slots as the full entry list, with kept entries packed at
     * the front and null slots after them. Example: four entries, three global, one of those
     * mounted under a node@ path: getEntries(true) gives [g1,g2,g3,null], and passing false here
     * gives [g1,g2,null,null].
     */
    public VfstabEntry[] getGlobalEntries(boolean includingNodeAtEntries) {

	logger.info("-- ENTER includeNodeAtLines: " + includingNodeAtEntries);

	VfstabEntry[] gtl = getEntries(true);
	VfstabEntry[] globalTrimmedList = null;

	if (includingNodeAtEntries) {
	    globalTrimmedList = gtl;
	} else {
	    globalTrimmedList = new VfstabEntry[gtl.length];
	    int nodeAtIndex = -1;
	    int g = 0;
	    logger.fine("globalEntries.length: " + gtl.length);
	    for (int i=0; i<gtl.length; i++) {
		// Skips the null tail slots left by the global filter.
		if (gtl[i] != null) {
		    nodeAtIndex = (gtl[i].getMountPoint()).indexOf("node@");
		    logger.fine("nodeAtIndex: " + nodeAtIndex);
		    if (nodeAtIndex == -1) {
			// want to filter out globalNamespace node@ entries
			globalTrimmedList[g++] = gtl[i];
		    } else {
			logger.fine("exclude globalEntries[i]: " + gtl[i].getMountPoint());
		    }
		}
	    }
	}

	logger.info("-- EXIT --");

	return globalTrimmedList;
    }

    private VfstabEntry[] toVfstabEntryArray(ArrayList aList) {
	return toVfstabEntryArray(aList, false);
    }

    private VfstabEntry[] toVfstabEntryArray(ArrayList aList, boolean filterOutLocal) {
	
	logger.info("-- ENTER -- globalOnly: " + filterOutLocal);
	
	VfstabEntry[] arr = null;
	VfstabEntry vfe = null;
	int e=0;

	if (aList == null) {
	    arr = new VfstabEntry[0];
	} else {
	    // Sized to the whole list before filtering, so every excluded local entry leaves one null
	    // slot at the end; without a filter the array is full.
	    arr = new VfstabEntry[aList.size()];
	    logger.finest("made new array, size " + aList.size());
	    for (int i=0; i<aList.size(); i++) {
		vfe = (VfstabEntry) aList.get(i);
				    
		if (filterOutLocal && (!(vfe.isGlobalEntry()))) {
		    // local, check filter setting
		    logger.info("excluded : " + vfe.getMountPoint());
		}  else {
		    arr[e++] = vfe;
		    logger.fine("added : " + vfe.getMountPoint());
		}
	    }
	}

	return arr;
    }


}
