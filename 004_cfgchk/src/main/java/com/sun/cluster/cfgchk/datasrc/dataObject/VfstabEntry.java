/*
 * Parses one /etc/vfstab line into its seven whitespace-separated fields. The fsck pass becomes an
 * int and the mount-at-boot column a boolean. The mount options become a list, and parsing notes
 * whether "global" is among them. The constructor does all the parsing and either fills every
 * field or throws ParseException, so the getters only read stored state. equals and hashCode let
 * entries be compared field by field and used as keys in hash-based collections.
 */
package com.sun.cluster.cfgchk.datasrc.dataObject;

import com.sun.cluster.cfgchk.datasrc.ParseException;
import com.sun.cluster.cfgchk.utils.StringUtils;
import com.sun.cluster.cfgchk.utils.logger.RemoteLogger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * Represents single line from /etc/vfstab file
 */
public class VfstabEntry  implements Serializable {

    /**
     * Keeps the serialized form readable after the class is recompiled; changing it makes
     * previously serialized entries fail to deserialize.
     */
    static final long serialVersionUID = 2885185509823634153L;

    private String rawEntry = null;
    private String deviceToMount = null;
    private String deviceToFsck = null;
    private String mountPoint = null;
    private String fsType = null;
    /**
     * -1 stands for the "-" placeholder in the fsck pass column.
     */
    private int fsckPass = -1;
    private boolean mountAtBoot = false;
    private ArrayList vfstabMountOptions  = null;
    /**
     * Set only while parsing mount options; it stays false unless one option is exactly "global".
     */
    private boolean isGlobal = false;

    /**
     * Shared by every instance and, being static, not part of the serialized state.
     */
    private static transient Logger logger = RemoteLogger.getRemoteLogger();
    

    /**
     * Throws ParseException if bad input
     * @param   vfstabLine - a line from a /etc/vfstab file; e.g.
     *     "/dev/did/dsk/d3s0	/dev/did/rdsk/d3s0	/global/foo	ufs	2	yes	global"
     * @exception   ParseException
     */
    public VfstabEntry (String vfstabLine) throws ParseException {
        logger.finest("-- ENTER (vfstabLine): " + vfstabLine);
        rawEntry = vfstabLine;
        StringTokenizer vfstabTokenizer = new StringTokenizer(vfstabLine);

        int count = vfstabTokenizer.countTokens();
        // Exactly seven tokens are required, so empty columns must be written as "-"; a line with
        // six or eight fields, such as one with a space inside the options, is rejected.
        if (count != 7) {
            throw new ParseException("Insufficient fields in: " + vfstabLine) ;
        }
        deviceToMount = vfstabTokenizer.nextToken();
        deviceToFsck = vfstabTokenizer.nextToken();
        mountPoint = vfstabTokenizer.nextToken();
        fsType = vfstabTokenizer.nextToken();

        try {
            // Each nextToken consumes the next column in order, so these three calls must stay in
            // this sequence: fsck pass, then mount at boot, then mount options.
            fsckPass = parseFsckPass(vfstabLine, vfstabTokenizer.nextToken());
            mountAtBoot = parseMountAtBoot(vfstabTokenizer.nextToken());
            vfstabMountOptions = parseMountOptions(vfstabTokenizer.nextToken());
        } catch (ParseException pex) {
            logger.warning("ParseException: " + pex);
            throw pex;
        }
   }

    public String getRawEntry() {
        return rawEntry;
   }
  
    private ArrayList parseMountOptions(String mountOptions) {
        logger.finest(" -- ENTER: " + mountOptions);

        ArrayList mountOptionsCollection  = new ArrayList();
        StringTokenizer mtStTok = new StringTokenizer(mountOptions, ",");
        String m = null;
        while (mtStTok.hasMoreTokens()) {
            m = mtStTok.nextToken();
            mountOptionsCollection.add(m);
            logger.finest("added: " + m);

            if (m.equals("global")) {
                isGlobal = true;
                logger.finest("isGlobal: " + isGlobal);
            }
        }
        logger.finest(" -- EXIT; isGlobal: " + isGlobal);
        return mountOptionsCollection;
    }

    private boolean parseMountAtBoot(String mtB) {
        boolean isMountAtBootYes = false;
        // The match ignores case, so "yes" and "YES" both give true, while "no", "-" or anything
        // else gives false.
        if (mtB.equalsIgnoreCase("yes")) {
            isMountAtBootYes = true;
        }
        return isMountAtBootYes;
    }

    private int parseFsckPass(String nextToParse, String token) throws ParseException {
        int fsck = -1;
        try {
            fsck = Integer.parseInt(token);
        } catch (NumberFormatException nfe) {
            // Only the "-" placeholder is accepted as non-numeric and maps to -1; e.g. "2" gives
            // 2, "-" gives -1, and "x" throws with the whole line in the message.
            if (token.equals("-")) {
                fsck = -1;
            } else {
                throw new ParseException("On line: '" + nextToParse + "' expected integer; got >>" + token + "<<");
            }
        }
        return fsck;
    }

    public String getDeviceToFsck() {
        // Returns "" rather than null; the other string getters follow the same pattern.
        String value = "";
        if (deviceToFsck != null) {
            value = deviceToFsck;
        }
        return value;
    }

    public String getDeviceToMount() {
        String value = "";
        if (deviceToMount != null) {
            value = deviceToMount;
        }
        return value;
    }

    public int getFsckPass() {
        return fsckPass;
    }

    public String getFsType() {
        String value = "";
        if (fsType != null) {
            value = fsType;
        }
        return value;
    }

    public boolean isMountAtBoot() {
        return mountAtBoot;
    }

    public String getMountPoint() {
        String value = "";
        if (mountPoint != null) {
            value = mountPoint;
        }
        return value;
    }

    public ArrayList getVfstabMountOptions() {
        // The stored list itself is returned, not a copy, so a caller that changes it alters this
        // entry and its equality checks.
        ArrayList value = new ArrayList();
        if (vfstabMountOptions != null) {
            value = vfstabMountOptions;
        }
        return value;
    }


   public String getVfstabMountOptionsStr() {
      return StringUtils.stringArrayToString(StringUtils.stringArrayFromArrayList(logger, this.getVfstabMountOptions()), "; ");
    }

   public boolean isGlobalEntry() {
       logger.finest(getMountPoint() + "; global: " + this.isGlobal);
        return this.isGlobal;
    }

    public boolean equals(Object other) {
        // The cast makes Java pick the VfstabEntry overload below, and null or other types give
        // false.
        return (other instanceof VfstabEntry) && equals((VfstabEntry) other);
    }

    // compare important fields
    public boolean equals(VfstabEntry otherEntry) {
        boolean isEqual = false;

        // rawEntry is left out, so two lines that differ only in the spacing between columns
        // compare equal.
        if ((otherEntry instanceof VfstabEntry) &&
            deviceToFsck.equals(otherEntry.getDeviceToFsck()) &&
            deviceToMount.equals(otherEntry.getDeviceToMount()) &&
            (fsckPass == otherEntry.getFsckPass()) &&
            fsType.equals(otherEntry.getFsType()) &&
            (isGlobal == otherEntry.isGlobalEntry()) &&
            (mountAtBoot == otherEntry.isMountAtBoot()) &&
            mountPoint.equals(otherEntry.getMountPoint()) &&
            isSameMountOptions(otherEntry.getVfstabMountOptions())) {
            isEqual  = true;
        }
        return isEqual;
    }


    public int hashCode() {
        // Only the mount point feeds the hash, which stays consistent with equals because equal
        // entries must share the same mount point.
        return this.mountPoint.hashCode();
    }

    private boolean isSameMountOptions(ArrayList moA2) {
        boolean isSame = false;
        
        // see if A2 contains each one of A1, AND
        // if A1 contains each one of A2
        if (vfstabMountOptions.containsAll(moA2) && moA2.containsAll(vfstabMountOptions)) {
            isSame = true;
            logger.fine("same");
        } else {
            logger.fine("not same");
        }

        return isSame;
    }


    public String toString() {
        String delim = " | ";
        StringBuffer sb = new StringBuffer("");
        if (sb.length() > 0) {
            sb.append(delim);
        }
        // Every field, including the last one, is followed by the delimiter, so the result ends
        // with " | ".
        sb.append("rawEntry: " + rawEntry + delim);
        sb.append("mountPoint: " + mountPoint + delim);
        sb.append("isGlobal: " + isGlobal + delim);
        sb.append("deviceToMount: " + deviceToMount + delim);
        sb.append("deviceToFsck: " + deviceToFsck + delim);
        sb.append("fsType: " + fsType + delim);
        sb.append("fsckPass: " + fsckPass + delim);
        sb.append("mountAtBoot: " + mountAtBoot + delim);
        sb.append("vfstabMountOptions: " + this.getVfstabMountOptionsStr() + delim);

        return sb.toString();
    }
 }
