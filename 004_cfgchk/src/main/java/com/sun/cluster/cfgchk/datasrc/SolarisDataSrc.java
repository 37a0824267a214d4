package com.sun.cluster.cfgchk.datasrc;

import com.sun.cluster.cfgchk.datasrc.fileObject.Vfstab;

/**
 * Adds the operating system queries to BasicDataSrc.
 */
public interface SolarisDataSrc extends BasicDataSrc {

   /**
    * @return the processor architecture, as uname -p gives it (e.g. sparc)
    */
   public String getArchitecture() throws DataException;

   /**
    * @return the major number of the operating system release (uname -r)
    */
   public int getOSVersionMajor() throws DataException;

   /**
    * @param nodename the node the vfstab belongs to
    * @return the entries of /etc/vfstab; lines that cannot be parsed are told in its info message
    */
   public Vfstab getVfstab(String nodename) throws DataException;
}
