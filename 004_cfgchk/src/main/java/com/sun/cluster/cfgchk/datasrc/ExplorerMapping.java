package com.sun.cluster.cfgchk.datasrc;

import java.util.HashMap;
import java.util.Map;

/**
 * The layout of an explorer archive: where, relative to the archive's directory, the data a
 * check asks for was recorded. A key is a live file path, a directory, or a command line
 * (program and arguments joined by one space). A value starting with "DIR:" is a directory
 * of the archive; any other value is a file holding the file's lines or the command's output.
 *
 *   /usr/bin/uname -X     cmd/uname-X      (line 2: "Node = name"; also "Release = 5.10")
 *   /usr/bin/uname -p     cmd/uname-p      (the architecture, e.g. sparc)
 *   /usr/bin/pkginfo -l   cmd/pkginfo-l    ("PKGINST:  name" lines)
 *   /usr/bin/ps -acefl    cmd/ps-acefl
 *   /usr/sbin/prtconf -v  cmd/prtconf-v    (line 2: "Memory size: 2048 Megabytes")
 *   /etc/system           etc/system
 *   /etc/vfstab           etc/vfstab
 *   /kernel               DIR:kernel
 *   /file/not/found       file/not/found   (recorded by no archive)
 *   cluster.properties    cluster/cluster.properties  (cluster facts, see ClusterUtils)
 */
public class ExplorerMapping {

    /**
     * Key of the cluster facts of the archive's node.
     */
    public static final String CLUSTER_FACTS = "cluster.properties";

    private static final Map map = new HashMap();

    static {
	map.put("/usr/bin/uname -X", "cmd/uname-X");
	map.put("/usr/bin/uname -p", "cmd/uname-p");
	map.put("/usr/bin/pkginfo -l", "cmd/pkginfo-l");
	map.put("/usr/bin/ps -acefl", "cmd/ps-acefl");
	map.put("/usr/sbin/prtconf -v", "cmd/prtconf-v");
	map.put("/etc/system", "etc/system");
	map.put("/etc/vfstab", "etc/vfstab");
	map.put("/kernel", "DIR:kernel");
	map.put("/file/not/found", "file/not/found");
	map.put(CLUSTER_FACTS, "cluster/cluster.properties");
    }

    /**
     * @return the archive-relative path recorded for key, or null when the archive
     *         records no such data
     */
    public static String get(String key) {
	return (String) map.get(key);
    }
}
