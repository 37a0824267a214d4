/*
 * Answers the cluster data queries for this node from live sources. Operating system facts come
 * from running uname, the vfstab from this node's /etc/vfstab, and the cluster facts from the
 * properties file ClusterUtils reads. These are parsed by the same static helpers
 * ExplorerClusterDataSrc uses for archives, so live and archived data give the same answers. Each
 * cluster query rereads the facts, so a changed file is seen on the next call.
 */
package com.sun.cluster.cfgchk.datasrc;

import com.sun.cacao.ObjectNameFactory;
import com.sun.cluster.cfgchk.datasrc.fileObject.Vfstab;
import com.sun.cluster.cfgchk.utils.ClusterUtils;

import java.io.IOException;
import java.util.Properties;

import javax.management.ObjectName;

/**
 * The live data of this node: its files and commands (LiveBasicDataSrc), its operating system,
 * and the cluster facts of the cluster settings (see ClusterUtils).
 */
public class LiveClusterDataSrc extends LiveBasicDataSrc implements LiveClusterDataSrcMBean {

    public static final String TYPE = "LiveClusterDataSrc";

    /**
     * Set only by the factory constructor; createON depends on it.
     */
    private ObjectNameFactory onf = null;

    public LiveClusterDataSrc(String nodename) {
        super(nodename);
    }

    /**
     * For registration as MBean in the agent.
     */
    public LiveClusterDataSrc(ObjectNameFactory onf, String nodename) {
        super(onf, nodename);
        this.onf = onf;
    }

    public ObjectName createON() {
        return onf.getObjectName(LiveClusterDataSrcMBean.class, null);
    }

    public String getArchitecture() throws DataException {
        return firstLine(new String[] { "/usr/bin/uname", "-p" });
    }

    /**
     * Parses the uname -X output, so a "Release = 5.10" line gives 5; a command that cannot run
     * becomes a DataException.
     */
    public int getOSVersionMajor() throws DataException {
        try {
            return ExplorerClusterDataSrc.releaseMajor(
                runCommandStrArray(new String[] { "/usr/bin/uname", "-X" }));
        } catch (InsufficientDataException e) {
            throw new DataException(e);
        }
    }

    public Vfstab getVfstab(String nodename) throws DataException {
        try {
            return ExplorerClusterDataSrc.toVfstab(nodename, getTextFile("/etc/vfstab"));
        } catch (IOException e) {
            throw new DataException(e);
        }
    }

    /**
     * Looks for a node.<id> key whose value equals this node's name; with no facts file the facts
     * are empty and this throws.
     */
    public String getNodeID() throws DataException {
        String id = ClusterUtils.nodeNameToID(facts(), systemName);
        if (id == null) {
            throw new DataException(systemName + " is no cluster node");
        }
        return id;
    }

    public String getClustername() throws DataException {
        return ExplorerClusterDataSrc.fact(facts(), "cluster.name");
    }

    public String getClusterVersion() throws DataException {
        return ExplorerClusterDataSrc.fact(facts(), "cluster.version");
    }

    /**
     * A missing cluster.mode gives the default. Otherwise the result is true only when the value
     * reads true (ignoring case) and this node is listed as a node.<id>, so cluster.mode=true on
     * an unlisted node gives false.
     */
    public boolean isClusterMode(boolean defaultTrueOrFalse) throws DataException {
        Properties facts = facts();
        String mode = facts.getProperty("cluster.mode");
        if (mode == null) {
            return defaultTrueOrFalse;
        }
        return Boolean.valueOf(mode.trim()).booleanValue()
            && ClusterUtils.nodeNameToID(facts, systemName) != null;
    }

    public String[] getRGNames() throws DataException {
        return ClusterUtils.namesOfKeys(facts(), "rg.", ".nodelist");
    }

    public String[] getRSNames(String rgName) throws DataException {
        return ExplorerClusterDataSrc.list(facts(), "rg." + rgName + ".resources");
    }

    public String[] getRGNodelist(String rgName) throws DataException {
        return ExplorerClusterDataSrc.list(facts(), "rg." + rgName + ".nodelist");
    }

    public String getRTName(String rsName, String rgName) throws DataException {
        return ExplorerClusterDataSrc.fact(facts(), "rs." + rsName + ".type");
    }

    public String[] getRegisteredRTNames() throws DataException {
        return ClusterUtils.namesOfKeys(facts(), "rt.", ".validate");
    }

    /**
     * Rereads the file on every call and never throws. Facts are empty when the property is unset
     * or the file unreadable, so lookups then fail with "cluster fact not known" or give empty
     * lists.
     */
    private Properties facts() {
        return ClusterUtils.getClusterFacts(logger);
    }

    /**
     * Keeps only the first output line, trimmed; no output at all is a DataException.
     */
    private String firstLine(String[] argv) throws DataException {
        try {
            String[] out = runCommandStrArray(argv);
            if (out.length < 1) {
                throw new DataException("no output from " + argv[0]);
            }
            return out[0].trim();
        } catch (InsufficientDataException e) {
            throw new DataException(e);
        }
    }
}
