package com.sun.cluster.cfgchk.datasrc;

import com.sun.cacao.invocation.InvocationStatus;
import com.sun.cluster.cfgchk.datasrc.fileObject.DirectoryListing;
import com.sun.cluster.cfgchk.datasrc.fileObject.TextFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Read-only access to one system's files, directories, packages and command runs. The three
 * runCommand forms return the exit code, the output lines, or the whole InvocationStatus. Package
 * and command queries can also throw InsufficientDataException. Files read through getTextFile may
 * be kept for reuse unless dontCache is true, and dumpCache reports what is held. getFile returns
 * only the File handle, not the contents.
 */
public interface BasicDataSrc {

   /**
    * @return String short name of the the data source.
    */
   public String getDataSrcName();


   /**
    * @return the datasrc version
    */
   public String getDataSrcVersion();


   /**
    * @return true if the datasource is a LIVE one, false otherwise
    */
   public boolean isLiveDataSource();


   /**
    * @return the system/cluster id string
    */
    public String getSystemName() throws DataException;


   /**
    * The List will contain 0..n Strings read from a text file
    * that match the search criteria.
    * @param   filename   String
    * @param   searchpattern   String
    * @return List of Strings.
    */
   public List getTextFileStrings(String filename, String searchpattern) throws DataException, FileNotFoundException, IOException;


   /**
    * @param  filename  String
    * @return a TextFile object corresponding to the named file
    */
   public TextFile getTextFile(String filename) throws DataException, FileNotFoundException, IOException;


   /**
    * @param  filename  String
    * @param  dontCache  boolean, if true, do NOT cache result for later retrieval
    * @return a TextFile object corresponding to the named file
    */
   public TextFile getTextFile(String filename, boolean dontCache) throws DataException, FileNotFoundException, IOException;

 
   /**
    * @param  filename  String
    * @return a File object corresponding to the named file.
    * If you want the contents, use getTextFile() above.
    */
   public File getFile(String filename) throws DataException, FileNotFoundException;


    /**
     * @param   dirPath   String
     * @return DirectoryListing object containing all the files in the directory.
     */
   public DirectoryListing getDirectoryListing(String dirPath) throws DataException, FileNotFoundException, IOException;


    /**
     * @param   dirPath   String
     * @param   fileFilter   String, matching files to return
     * @return DirectoryListing object with the files in the directory.
     */
   public DirectoryListing getDirectoryListing(String dirPath, String fileFilter) throws DataException, FileNotFoundException, IOException;


   /** @return boolean 'true' if the named package is installed, 'false' otherwise.
    */
   public boolean isPackageInstalled(String pkg) throws DataException, InsufficientDataException;


   /**
    * @param   c   String[] command to run
    * @return int exit code of running <code>c</code>
    */
   public int runCommandInt(String[] c) throws DataException, InsufficientDataException;


   /**
    * @param   c   String[] command to run
    * @return output from running <code>c</code>
    */
   public String[] runCommandStrArray(String[] c) throws DataException, InsufficientDataException;


   /**
    * @param c String[] command to run
    * @return InvocationStatus from running <code>c</code>
    */
   public InvocationStatus runCommand(String[] c) throws DataException, InsufficientDataException;


   /**
    * Write out the entire cache in a long-winded fashion.
    * @return cache dump
    */
   public String dumpCache();


   /**
    * Cleanup anything you need to when done
    */
   public void cleanup();

   /**
    * Object already supplies toString, so this declaration does not force implementers to override
    * it.
    */
   public String toString();
}
