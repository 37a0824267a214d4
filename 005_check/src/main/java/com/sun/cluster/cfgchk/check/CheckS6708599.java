/*
 * Flags global-filesystem /etc/vfstab entries whose mount point is absent or is not a directory on
 * the node where the check runs live. doCheck loads the node's vfstab through the data source and
 * tests each global entry's path with java.io.File. It records each failing path, with its reason,
 * in missingMountPoints. As it goes, it raises the inherited severity field through maxSeverity: 1
 * for a missing or non-directory path, and 6 for a missing path nested under another global entry.
 * getAnalysis later reads both the list and the severity, so it only has content to report after
 * doCheck has run.
 */
package com.sun.cluster.cfgchk.check;

import com.sun.cluster.cfgchk.BasicCheck;
import com.sun.cluster.cfgchk.CheckExecutionException;
import com.sun.cluster.cfgchk.datasrc.BasicDataSrc;
import com.sun.cluster.cfgchk.datasrc.DataException;
import com.sun.cluster.cfgchk.datasrc.dataObject.MountPoint;
import com.sun.cluster.cfgchk.datasrc.dataObject.VfstabEntry;
import com.sun.cluster.cfgchk.datasrc.fileObject.Vfstab;
import com.sun.cluster.cfgchk.utils.logger.LoggerUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Global filesystem /etc/vfstab entry without a mount point on this node.
 */
public class CheckS6708599 extends BasicCheck {

    /**
     * Holds one string per failing entry: the mount point followed by its reason text, for example
     * "/global/a does not exist.". Only doCheck adds to it, and getAnalysis reads it.
     */
    private ArrayList missingMountPoints = null;
    
  public CheckS6708599() {
        super();  // NOTE: child class constructors should always call super() 
     
        checkID = "S6708599"; 
        // Starting severity. doCheck folds each failure's value (1 or 6) into it with maxSeverity,
        // and getAnalysis compares it with 1 to choose its heading.
        severity = 7;
       
        version = "1.2";
        revisionDate = "09/12/08";

        keywords.add("SunCluster3");
        keywords.add("single");
        keywords.add("vfstab");
        keywords.add("global_filesystem");
        // The live_only keyword goes with isApplicable, which turns the check off for any data
        // source that is not live.
        keywords.add("live_only");
 
        // Filled into the inherited problemStatement field; the analysis and recommendation texts
        // are produced separately by the methods below.
        problemStatement = "Sun Cluster node does not have a mount point for a global filesystem /etc/vfstab entry.";
        
        // init data structures
        missingMountPoints = new ArrayList();
        
    }
    
    protected String assignApplicabilityLogic() {
            return "This check is applicable only when running live on a Solaris node. "
                   + "This check is not applicable if taking data from an explorer archive.";
    }
     
    protected  String assignCheckLogic() {
            return "For each global file system entry in /etc/vfstab, test to see if its mount point exists. "
                   + "If any mount points are missing, this check is violated. "
                   + "Issue INFO messages for nested mount points.";
    }
     
    // Set analysis in a paragraph or maybe several paragraphs.
    public String getAnalysis()  {

        StringBuffer sb = new StringBuffer(
		"One or more global filesystem /etc/vfstab entries does not have a mount point on this node. "
             + "Without this mount point, the node does not have access to its copy of the Global Namespace "
             + "and/or other global filesystems.\n\n");

        // An empty list returns only the generic paragraph. The heading depends only on the
        // accumulated severity, not on each entry. When both kinds of failure occur, one heading
        // covers every listed path, though each line still carries its own reason text.
        if ( missingMountPoints.size() > 0 ) {
            
            // severity 1: at least one mount point is missing outright or is not a directory
            if ( severity == 1 ) { 
                sb.append("\tThe following mount points are present in /etc/vfstab "
                    + "but are missing or are not directories:\n");
            
            } else {
                sb.append("\tThe following mount points are nested under other mount points:\n");
            
            }
            // Entries are printed in the order doCheck added them, one per line with two tab
            // indents.
            Object [] mps = missingMountPoints.toArray();
            String mountPoint = null;
            for ( int i = 0; i < mps.length; i++ ) {
                mountPoint = (String) mps[i];
                sb.append("\t\t" + mountPoint + "\n");
            }
            // This note is appended whenever anything is listed, whichever heading was chosen.
            sb.append("\n\t(Nested mount points are reported for informational purposes only.)");
        }
        
        return sb.toString();
    }

    // Set recommendations in a paragraph or maybe several paragraphs.
    public String getRecommendations()  {
        
        String s = "";
        
        // Fixed text that does not depend on the results of doCheck.
        s = "Edit /etc/vfstab to remove unneeded entries or create the mount point on all applicable nodes. "
            + "Do not nest mount points unless all devices have connectivity to all nodes.";
    

        return s;
    }


    public boolean isApplicable() throws CheckExecutionException {

        boolean applicable = true;
        logger.info("isApplicable() -- ENTER --");
        
        try {
        
            // The cast exposes isLiveDataSource on BasicDataSrc. doCheck tests paths with
            // java.io.File against the filesystem of the machine it runs on, so only a live source
            // gives a meaningful result.
            if (!((BasicDataSrc)getDataSrc()).isLiveDataSource())  {
                applicable = false;
        	logger.info("Check is not applicable if not running on live system.");
            }
        } catch(Exception e) {
            logger.warning( "Exception: " + e );
            LoggerUtils.exception("Exception", e, logger);
            // Any failure, including a failed cast, is rethrown wrapped, so callers see only
            // CheckExecutionException.
            throw new CheckExecutionException(e);
        }
        
        logger.info("isApplicable(): " + applicable);
        return applicable;
    }
    
    public boolean doCheck() throws CheckExecutionException {
        logger.info("-- ENTER --");
        boolean passes = true;
        
	String infoMsg = null;
	String nodename = null;
		Vfstab vfstab = null;

        try {
        
            nodename = getNodename();
            logger.info("loading Vfstab for " + nodename);
            vfstab = getDataSrc().getVfstab(nodename);
	    // A non-empty info message from loading vfstab is passed on through appendInfoMsg. Both
	    // null and the empty string are skipped.
	    infoMsg = vfstab.getInfoMessage();
	    logger.info("infoMsg: >>" + infoMsg + "<<");
	    if ( (infoMsg != null) && (!infoMsg.equals("")) ) { 
		    appendInfoMsg(infoMsg);
		    logger.info("infoMessage from load vfstab: " + infoMsg);
	    }
            
            // Null elements of this array are skipped below. The same array is handed to
            // isNestedMountPoint, so nesting is judged only against other global entries.
            VfstabEntry[] entries = vfstab.getGlobalEntries(true);
            for (int j = 0; j < entries.length; j++) {
                VfstabEntry entry = entries[j];
            
                if (entry != null) {
                    String mountPoint = entry.getMountPoint();
                    logger.info("entry mountPoint: " + entry.getMountPoint());
                    File f = new File(mountPoint);
                    String error = null;
                    
                    // does it exist?
                    if (!f.exists()) {
                        error = "does not exist.";
                        // A missing path starts at severity 1. It drops to the informational 6
                        // only when isNestedMountPoint finds another global entry that encloses
                        // it; a path that exists is never tested for nesting.
                        int sev = 1;
                        
                        // is it nested?
                        if ( isNestedMountPoint(mountPoint, entries) ) {
                            sev = 6;
                            error = "is a nested mount point. (INFO)";
                            logger.info("set nested msg");
                        }
                        // record highest severity detected
                        severity = maxSeverity(severity, sev);
                        
                    } else if (!f.isDirectory()) { // does exist.
                        // A path that exists but is not a directory gets an error entry and
                        // severity 1, the same as a missing path.
                        error = "is not a directory.";
                        severity = maxSeverity(severity, 1);
                    }
                    
                    // If there's an error on the current directory, add it to
                    // the ArrayList.
                    if (error!= null) {
                        // Any error, the nested INFO case included, is listed and fails the check.
                        // Only the recorded severity distinguishes nested entries.
                        missingMountPoints.add(mountPoint + " " + error);
                        
                        // violation
                        passes = false;
                        logger.info("adding " + mountPoint + " " + error);
                        
                    } else {
                        logger.info("verified " + mountPoint);
                    }
                }
            }
        
        } catch(DataException de) {
            // Errors from loading vfstab and any other failure are both wrapped in
            // CheckExecutionException, so no pass or fail value is returned after an interrupted
            // scan.
            logger.warning( "DataException(): " + de );
            throw new CheckExecutionException(de);
            
        } catch(Exception e) {
            logger.warning( "Exception(): " + e.getMessage() );
            
            throw new CheckExecutionException(e);
        }
        
        logger.info( "passes: " + passes);
        return passes;
    }
    
    
    // test currentMountPoint to see if it is nested under any others in vfstabEntries array
    // return TRUE if it is, return FALSE if it is not
    
    private boolean isNestedMountPoint(String currentMountPoint, VfstabEntry[] globalEntries) {
        
        boolean isNested = false;

        // don't test against itself just because it's located in the same directory
 
	 logger.info("testing mountPoint: " + currentMountPoint);
   
        // Both sides are wrapped in MountPoint, and the comparison goes through getName and
        // isNested rather than raw path strings.
        MountPoint mp1 = new MountPoint(currentMountPoint, logger);
        logger.info("testing mountPoint: " + mp1);
        
        // loop through VfstabEntry[] comparing current mount point against rest
        for (int i = 0; i < globalEntries.length; i++) {
            VfstabEntry entry = globalEntries[i];
            if (entry != null) { 
                MountPoint mp2 = new MountPoint(entry.getMountPoint(), logger);
                logger.info("entry mp2: " + mp2);
                // An entry whose MountPoint name equals the current one is skipped, so a path is
                // never reported as nested under itself. A duplicate vfstab line for the same path
                // is skipped the same way.
                if ( mp2.getName().equals(mp1.getName()) ) {
                    // skip self
                    logger.info(mp1 + " skipping self: " + mp2);
                    
                } else if ( mp1.isNested(mp2) ) {
                    isNested = true;
                    logger.info(mp1 + " is nested under: " + mp2);
                    // The first enclosing entry settles the answer, and later entries are not
                    // examined.
                    break;
                } else { 
                    logger.info(mp1 + " is not nested under: " + mp2);
                }
            }
        }
        
        return isNested;
    }
    
    
}
