package com.sun.cluster.cfgchk.datasrc.dataObject;

import com.sun.cluster.cfgchk.datasrc.BasicDataSrc;
import com.sun.cluster.cfgchk.datasrc.DataException;
import com.sun.cluster.cfgchk.datasrc.ParseException;

import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Parses the output of "ifconfig -a" into one IfconfigEntry per interface header line.
 * Continuation lines are merged into the entry opened by the header line before them.
 */
public class Ifconfig {
    
    private IfconfigEntry[] entries = null;
    private BasicDataSrc dataSrc = null;
    private Logger logger = null;
    
    // pattern to get triplet of data from interface declaration line
    private static final String interfaceHeaderPatternString = 
        "^((\\S+?)(\\d+)):\\s+flags=\\w+<([^>]+)>(.*)$";
    //example: ce0: flags=863<UP,BROADCAST,NOTRAILERS,RUNNING,MULTICAST,IPv4> mtu 1500 index 2 
    // first group is "ce0" (trio), 2nd is "ce" (dev), 
    // 3rd is "0" (unit), 4th is "UP , BROADCAST ,  NOTRAILERS" (flags), 5th is remainder of line (if present)
    //if the interface spans two lines, the header won't extend to a 2nd line,
    // so the 5th group (properties) will be empty; get remaing properties
    // on the second line which should have leading spaces and no name
    private static final String interfacePropertiesPatternString = 
        "(?:\\s*(\\S+)\\s+(\\S+)(?:.*))";
    // example:  inet <address> netmask ffffff80 broadcast <address>
    // first group is "inet" (key1), 2nd is the address (value1)
    // then lather, rinse, repeat; go until no match
    
    private static Pattern interfaceHeaderPattern = null;
    private static Pattern interfacePropertiesPattern = null;
   
    /**
     * A bad pattern cannot be thrown from the static initializer as a checked exception. It is
     * kept here, and every constructor call rethrows it.
     */
    private static ParseException pex = null;
    static { 
        try {
            interfaceHeaderPattern = Pattern.compile(interfaceHeaderPatternString);
            interfacePropertiesPattern = Pattern.compile(interfacePropertiesPatternString); 
        } catch (PatternSyntaxException px) {
            pex = new ParseException(px);
        }
    }

    // derives raw data from dataSrc,
    //  and provides convenience interface
    public Ifconfig(BasicDataSrc dataSrc, Logger l) throws ParseException {
        logger = l;
        logger.info("-- ENTER --");
        this.dataSrc = dataSrc;

         if (pex != null) {
            logger.warning("Exception compiling NetworkInterface pattern: " + pex);
            throw pex;
        }
       
        parseIfconfigFile();
    }


    /**
     * The array has one slot per raw output line, so the slots after the last parsed interface are
     * null. Callers must skip nulls.
     */
    public  IfconfigEntry[] getEntries() {
        return entries;
    }

    /**
     * Returns the first entry whose name equals name exactly, or null if no entry matches.
     */
    public  IfconfigEntry getEntry(String name) {
        IfconfigEntry hit = null;
        for (int i = 0; i < entries.length; i++) {
            // unused trailing slots of entries are null
            if (entries[i] != null && entries[i].getName().equals(name)) {
                hit = entries[i];
                break;
            }
        }
        return hit;
    }

    private void parseIfconfigFile() throws ParseException {
        logger.info("-- ENTER --");
        String line = null;
        Matcher headerMatcher = null;
        Matcher propertiesMatcher = null;
        String[] rawData = getRawData();
        // No interface takes less than one line, so the line count is an upper bound on the number
        // of entries.
        entries = new IfconfigEntry[rawData.length];
        logger.info ("entries[] size: " + rawData.length);

        //the header line and any continuation lines are indexed by Pattern
        //and applied to the current IfconfigEntry object.
        // The "entries" variable is the complete list of ifconfig
        // network interface lines. The "ie" variable is the one most recently
        // matched; it is saved to entries when the next header line
        // or the end of the data is reached
        IfconfigEntry ie = null;

        int j = 0;
        for (int i = 0; i < rawData.length; i++){
            // Lines are trimmed before matching. A blank line then matches neither pattern,
            // because the properties pattern needs two tokens, and it raises a ParseException.
            line = rawData[i].trim();
            logger.info("rawData[" + i + "}: >>>" + line + "<<<");

            // The reluctant prefix leaves only the trailing digits as the unit. For example,
            // "e1000g0:" gives type "e1000g" and number "0". A logical interface "ce0:1:" gives
            // name "ce0:1", type "ce0:" and number "1".
            if ((headerMatcher = interfaceHeaderPattern.matcher(line)) .matches()){
                logger.info("line matches header line: " + line);
                //save previous object if it exists
                if (ie != null) {
                    logger.info("gonna save mid entry #: " + j);
                    entries[j++] = ie;
                }
                //  create current IfconfigEntry then apply this line
                ie = new IfconfigEntry(logger);
                applyHeaderLine(line, ie, headerMatcher);
            } else if ((propertiesMatcher = interfacePropertiesPattern.matcher(line)) .matches()){
                logger.info("line matches properties line: " + line);
                //if this is the 1st line, there should be a match from Header pattern above
                if (ie == null) {
                    logger.info("property match without header line; throwing  ParseException on line: " + line);
                    throw new ParseException(line);
                }
                applyPropertiesLine(line, ie, propertiesMatcher);
            } else {
                logger.info("no header or property match; throwing ParseException: " + line);
                throw new ParseException(line);
            }
        }

        // at the end of the data, save the last object
        if (ie != null) {
            logger.info("gonna save last entry #: " + j);
            entries[j++] = ie;
        }
        
        logger.info("-- EXIT --");
    }

  private void applyHeaderLine(final String line, IfconfigEntry ie,
            Matcher m) throws ParseException {

        final int groupCount = m.groupCount();

        ie.setName(m.group(1));
        ie.setType(m.group(2));
        ie.setNumber(m.group(3));
        ie.setFlags(m.group(4));

        if (groupCount > 4) {
            String pr = m.group(5).trim();
            // Properties that follow the flags on the header line are stored the same way as those
            // on continuation lines.
            Matcher prm = interfacePropertiesPattern.matcher(pr);
            applyPropertiesLine(pr, ie, prm);
        }
    }


    //if there are properties, they must appear after a header,
    // so we "merge" them to the same Interface Entry object as the hader
  private void applyPropertiesLine(final String line, IfconfigEntry ie, Matcher fb) throws ParseException {

        logger.info("line: >>" + line + "<<");
        // find(int) resets the matcher before searching. Each search starts just after the
        // previous value and takes the next two tokens as a key and its value. For example, "mtu
        // 1500 index 2" yields mtu=1500, then index=2.
        if (fb.find(0)) {
            for (int i = 0; i <= fb.groupCount(); i++) {
                logger.info("find(0) rem.group(" + i + "): >>" + fb.group(i) + "<<");
            }
            ie.setProperty(fb.group(1), fb.group(2));
         } else {
            return;
         }
        int lastEnd = fb.end(2);
        // Tokens are consumed in pairs, so a trailing lone token is dropped. A repeated key keeps
        // its last value.
        while (fb.find(lastEnd)) {
            ie.setProperty(fb.group(1), fb.group(2));
            lastEnd = fb.end(2);
        }
    }



    private String[] getRawData() throws ParseException {
        final String[] commandArgs = { "/usr/sbin/ifconfig", "-a"};
        
        String[] rawData = null;
        try {
            // Each element of the returned array is handled as one output line.
            rawData = dataSrc.runCommandStrArray(commandArgs);
        } catch  (DataException dex) {
            logger.info("DataException(); throwing ParseException: " + dex.getMessage());
            throw new ParseException(dex);
        } catch (Exception ex) {
            logger.info("Exception(); throwing ParseException: " + ex.getMessage());
            throw new ParseException(ex);
        }
        return rawData;
    }
}
