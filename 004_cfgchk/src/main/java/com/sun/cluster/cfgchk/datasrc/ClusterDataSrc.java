package com.sun.cluster.cfgchk.datasrc;

/**
 * Adds cluster-wide queries on top of SolarisDataSrc, and each one reports failure as
 * DataException. getRTName needs both the resource name and its group name. Pass true to
 * isClusterMode when a cluster source was created on purpose, so an unknown mode counts as cluster
 * mode.
 */
public interface ClusterDataSrc extends SolarisDataSrc {


   /**
    * @return String containing the cluster node id for the node being examined.
    */
   public String getNodeID() throws DataException;


   /**
    * @return String containing the cluster name.
    */
   public String getClustername() throws DataException;


   /**
    * @return String containing the cluster version.
    */
   public String getClusterVersion() throws DataException;


   /**
    * @return true or false depending on cluster mode or not.
    * @param defaultTrueOrFalse -- if unable to determine mode, return this value.
    * You might think that if you can't determine the mode, you should return 'false'
    * aka not a cluster.  But if you take the initiative to create a Cluster datasrc
    * in the first place, then defaultTrueOrFalse should be 'true' to err on the side of caution.
    */
   public boolean isClusterMode(boolean defaultTrueOrFalse) throws DataException;


   /**
    * @return String[] of RGNames
    * @throws DataException
    */
   public String[] getRGNames() throws DataException;


   /**
    * @param rgName
    * @return String[] of RS names in RG
    * @throws DataException
    */
   public String[] getRSNames(String rgName) throws DataException;


   /**
    * @param rgName
    * @return String[] of nodes in the RG
    * @throws DataException
    */
   public String[] getRGNodelist(String rgName) throws DataException;


   /**
    * @param rsName
    * @param rgName
    * @return RT name corresponding to the RS in the RG
    * @throws DataException
    */
   public String getRTName(String rsName, String rgName) throws DataException;


   /**
    * @return String[] of all RT names in cluster.
    * @throws DataException
    */
   public String[] getRegisteredRTNames () throws DataException;

}
