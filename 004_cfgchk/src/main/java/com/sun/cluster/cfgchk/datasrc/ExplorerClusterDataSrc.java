package com.sun.cluster.cfgchk.datasrc;

import com.sun.cluster.cfgchk.datasrc.dataObject.VfstabEntry;
import com.sun.cluster.cfgchk.datasrc.fileObject.TextFile;
import com.sun.cluster.cfgchk.datasrc.fileObject.Vfstab;
import com.sun.cluster.cfgchk.utils.ClusterUtils;
import com.sun.cluster.cfgchk.utils.StringUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The data of one cluster node as recorded in an explorer archive (an unpacked directory).
 * The operating system facts come from the recorded uname output, the cluster facts from the
 * archive's cluster facts file (see ExplorerMapping and ClusterUtils).
 */
public class ExplorerClusterDataSrc extends ExplorerBasicDataSrc implements ClusterDataSrc {

    /**
     * @param dir  the archive's directory, with a trailing slash
     */
    public ExplorerClusterDataSrc(String dir, Logger logger) {
	super(dir, logger);
    }

    public String getArchitecture() throws DataException {
	String[] out = runCmd(new String[] { "/usr/bin/uname", "-p" });
	if (out.length < 1) {
	    throw new DataException("no architecture recorded in " + dsName);
	}
	return out[0].trim();
    }

    public int getOSVersionMajor() throws DataException {
	return releaseMajor(runCmd(new String[] { "/usr/bin/uname", "-X" }));
    }

    public Vfstab getVfstab(String nodename) throws DataException {
	try {
	    return toVfstab(nodename, getTextFile("/etc/vfstab"));
	} catch (IOException e) {
	    throw new DataException(e);
	}
    }

    public String getNodeID() throws DataException {
	String id = ClusterUtils.nodeNameToID(facts(), getSystemName());
	if (id == null) {
	    throw new DataException(getSystemName() + " is no node of the recorded cluster");
	}
	return id;
    }

    public String getClustername() throws DataException {
	return fact(facts(), "cluster.name");
    }

    public String getClusterVersion() throws DataException {
	return fact(facts(), "cluster.version");
    }

    public boolean isClusterMode(boolean defaultTrueOrFalse) throws DataException {
	String mode = null;
	try {
	    mode = facts().getProperty("cluster.mode");
	} catch (DataException e) {
	    logger.info("cluster mode unknown: " + e.getMessage());
	}
	return mode == null ? defaultTrueOrFalse : Boolean.valueOf(mode.trim()).booleanValue();
    }

    public String[] getRGNames() throws DataException {
	return ClusterUtils.namesOfKeys(facts(), "rg.", ".nodelist");
    }

    public String[] getRSNames(String rgName) throws DataException {
	return list(facts(), "rg." + rgName + ".resources");
    }

    public String[] getRGNodelist(String rgName) throws DataException {
	return list(facts(), "rg." + rgName + ".nodelist");
    }

    public String getRTName(String rsName, String rgName) throws DataException {
	return fact(facts(), "rs." + rsName + ".type");
    }

    public String[] getRegisteredRTNames() throws DataException {
	return ClusterUtils.namesOfKeys(facts(), "rt.", ".validate");
    }

    /**
     * @return the cluster facts recorded in the archive
     */
    private Properties facts() throws DataException {
	try {
	    TextFile tf = getTextFile(ExplorerMapping.CLUSTER_FACTS);
	    Properties p = new Properties();
	    p.load(new StringReader(StringUtils.stringArrayToString(tf.getLines(), "\n")));
	    return p;
	} catch (IOException e) {
	    throw new DataException(e);
	}
    }

    private String[] runCmd(String[] argv) throws DataException {
	try {
	    return runCommandStrArray(argv);
	} catch (InsufficientDataException e) {
	    throw new DataException(e);
	}
    }

    // ---- shared with LiveClusterDataSrc ----

    /**
     * @return the value of key in the cluster facts
     * @throws DataException if the facts lack it
     */
    static String fact(Properties facts, String key) throws DataException {
	String v = facts.getProperty(key);
	if (v == null) {
	    throw new DataException("cluster fact not known: " + key);
	}
	return v.trim();
    }

    /**
     * @return the comma separated list of key in the cluster facts; empty if it lacks it
     */
    static String[] list(Properties facts, String key) {
	String v = facts.getProperty(key, "").trim();
	if (v.length() == 0) {
	    return new String[0];
	}
	String[] names = StringUtils.stringArrayFromEncodedString(v, ",");
	for (int i = 0; i < names.length; i++) {
	    names[i] = names[i].trim();
	}
	return names;
    }

    /**
     * @return the major number of the release in uname -X output ("Release = 5.10" gives 5)
     */
    static int releaseMajor(String[] unameX) throws DataException {
	for (int i = 0; i < unameX.length; i++) {
	    String[] kv = unameX[i].split("=", 2);
	    if (kv.length == 2 && kv[0].trim().equals("Release")) {
		try {
		    return Integer.parseInt(kv[1].trim().split("\\.")[0]);
		} catch (NumberFormatException e) {
		    throw new DataException("bad release: " + unameX[i]);
		}
	    }
	}
	throw new DataException("no release in uname -X output");
    }

    /**
     * Build the vfstab of a node from the lines of its /etc/vfstab. Blank lines and comments
     * are skipped; a line that cannot be parsed is told in the info message.
     */
    static Vfstab toVfstab(String nodename, TextFile tf) {
	Vfstab vfstab = new Vfstab(nodename);
	ArrayList entries = new ArrayList();
	String[] lines = tf.getLines();
	for (int i = 0; i < lines.length; i++) {
	    String line = lines[i].trim();
	    if (line.length() == 0 || line.startsWith("#")) {
		continue;
	    }
	    try {
		entries.add(new VfstabEntry(lines[i]));
	    } catch (ParseException e) {
		vfstab.appendInfoMessage(nodename + ": /etc/vfstab line " + (i + 1)
		    + " ignored: " + e.getMessage());
	    }
	}
	vfstab.setEntries(entries);
	return vfstab;
    }
}
