package com.sun.cluster.cfgchk.utils;

import com.sun.cluster.cfgchk.BasicCheck;
import com.sun.cluster.cfgchk.BasicCheckMultiNode;
import com.sun.cluster.cfgchk.Check;
import com.sun.cluster.cfgchk.Globals;
import com.sun.cluster.cfgchk.check.AnonymousCheck;
import com.sun.cluster.cfgchk.datasrc.ClusterDataSrc;
import com.sun.cluster.cfgchk.datasrc.DataException;
import com.sun.cluster.cfgchk.i18n.I18n;
import com.sun.cluster.cfgchk.utils.logger.LoggerUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Logger;

/**
 * Utility methods for dealing with Checks
 */

public class CheckUtils implements Globals {

    /**
     * Output selectors for listChecks. Only SYNOPSIS and LOGIC produce text; ID_ONLY and any other
     * value make listChecks return null.
     */
    public static final int ID_ONLY  = 0;
    public static final int SYNOPSIS = 1;
    public static final int LOGIC    = 2;

    /**
     * return the displayable severity corresponding to the internal
     * severity value.
     */
    public static String getSeverityName(int severity) {
	// severity indexes SEVERITY_NAMES directly, so a value outside the array throws
	// ArrayIndexOutOfBoundsException.
	return Check.SEVERITY_NAMES[severity];
    }


    /**
    * find the most severe of two (int)severity values
    */
    public static int mostSevere(int sev1, int sev2) {
	// 0 marks an untested check and always yields the other value. Otherwise the lower number is
	// the more severe: mostSevere(0, 3) is 3 and mostSevere(2, 5) is 2.
	if (sev1 == 0)
		return sev2;	// untested check
	else if (sev2 == 0)
	    return sev1;
	else if (sev1 < sev2)
	    return sev1;
	else
	    return sev2;
    }


    /**
     * Determine severity skip status for a single check.
     *
     * @param 	chk	the Check from which to obtain severity
     * @param 	desiredSeverity	the desired severity to test
     *
     * @return	boolean	true iff the check's severity value is greater than
     *			desiredSeverity (severity 7 is never skipped)
     */
    public static boolean shouldSkipCheckForSeverity(
	    Check chk,
	    int desiredSeverity
    ) {
	int chkSeverity = chk.getSeverity();
	boolean skip = false;
	if (chkSeverity > desiredSeverity) {
	    skip = true;
	}
	// Applied after the threshold test, so severity 7 overrides any desiredSeverity.
	if (chkSeverity == 7) {
	    skip = false;
	}
	return skip;
    }


    /**
     * Determine keyword skip status for a single check.
     *
     * @param 	chk	the Check from which to obtain list of keywords
     * @param 	kw	the desired keywords to test
     *
     * @return	boolean	true iff no keyword of kw is found in chk's list of keywords
     */
    public static boolean shouldSkipCheckForKeyword(
	Logger logger,
	Check chk,
	String kw			// list encoded with ","
    ) {
	logger.info("-- ENTER --");

	// Starts as skip; only a match clears it. An empty keyword list on the check therefore always
	// skips.
	boolean skip = true;
	List chkKeywordsList = chk.getKeywordsList();

        String[] keywordStrings = StringUtils.stringArrayFromEncodedString(logger, kw, ",");

        // The labeled break ends both loops at the first case-insensitive match.
        outer:
        for (String keyword : (List<String>)chkKeywordsList) {
            logger.info("consider: " + keyword);
	    // test against each of the desired tests
            for (int idx = 0; idx < keywordStrings.length; idx++) {
                logger.info("   test against: " + keywordStrings[idx]);
		 // desired test found in keywords list: run this check
		if (keyword.equalsIgnoreCase(keywordStrings[idx])) {
                    logger.info("   match!");
		    skip = false;
                    break outer;
		}
	    }
	}

	logger.info("-- EXIT --");
	return skip;
    }


    /**
     * Get the IDs of all checks in the given caches.
     *
     * @params as described
     * @returns array of check IDs
     */
    public static  String[] listAllChecks(
        ChecksCache[]  cache,
	Logger		logger
    ) {
	return CheckUtils.getAllCheckIDs(logger, cache);
    }


    /**
     * Get the checks of specified output type.
     *
     * @params as described
     * @returns array of Strings containing the text in the format requested,
     *		or null if the output type is not SYNOPSIS or LOGIC.
     */
    public static  String[] listChecks(
	int		outputType,
        JarClassLoader  jcl,
        String[]	checkIDs,
        ChecksCache[]   cache,
	Logger		logger
    ) {
	String[] candidates = null;

	switch (outputType) {
	    case SYNOPSIS:
		candidates = CheckUtils.getCheckSynopses(
		    logger, checkIDs, cache, jcl);
		break;

	    case LOGIC:
		candidates = CheckUtils.getCheckFullText(
		    logger, checkIDs, cache, jcl);
		break;

	    default:
		break;

	}

	return candidates;

    }


    /**
     * Get Checks for specified checkIDs
     * Return their synposes
     */
    private static String[] getCheckSynopses(
	Logger	    logger,
        String[]    checkIDs,
        ChecksCache[]   cache,
	JarClassLoader  jcl
    ) {

	logger.info("-- ENTER --");

	Check[] checks = CheckUtils.getSpecifiedChecks(
						    logger,
						    checkIDs,
						    cache,
						    jcl
						);

        // checks is as long as checkIDs, so idx indexes both arrays.
        String[] synopses = new String[checks.length];
	logger.info("-- CONTINUE --");
	String checkID;
	String severity;
        for (int idx = 0; idx < checks.length; idx++) {

	    Check chk = checks[idx];
	    logger.fine("checkID: " + checkIDs[idx]);
	    // chk will be empty if check was not found,
	    // in which case we just use the tested ID to feed the output string
	    checkID = checkIDs[idx];
	    if (chk != null) {
		logger.info("checks[" + idx + "].getID(): " + chk.getID());

		// place IDs in text region of len 10: left justify
		checkID = StringUtils.padString(chk.getID(), 10, ' ');
		// place severity strings in region of len 13: left justify
		severity = StringUtils.padString(
			"(" + chk.getSeverityName() + ")", 13, ' ');
                String synopsis = chk.getSynopsis();
		synopses[idx] = checkID + ":\t" + severity + synopsis;
	    }
	    else {
		logger.info("got null check for " + checkID);
		// For a missing check the requested ID is shown, followed by the localized not-found text.
		checkID = StringUtils.padString(checkIDs[idx], 10, ' ');
		severity = I18n.getLocalized(logger,
			"check.not.found");
		synopses[idx] = checkID + ":\t" + severity;
	    }
	}

	logger.info("returning results of size: " + synopses.length);
        return synopses;

    }


    /**
     * Get Checks for specified checkIDs
     * Return the full text of each desired Check.
     */
    private static String[] getCheckFullText(
	Logger	    logger,
        String[]    checkIDs,
	ChecksCache[]   cache,
	JarClassLoader  jcl
    ) {

	logger.info(" -- ENTER --");

	Check[] checks = CheckUtils.getSpecifiedChecks(
						    logger,
						    checkIDs,
						    cache,
						    jcl
						);

        String[] fullTexts = new String[checks.length];

	logger.info("-- CONTINUE --");

	String checkID = null;
	String synopsis = null;
	String version = null;
	String revDate = null;
	String severity = null;
        String applicLogic = null;
        String checkLogic = null;
	String keywords = null;
	String label = null;
	String label2 = null;
	String label3 = null;

        for (int idx = 0; idx < checks.length; idx++) {

	    Check chk = checks[idx];

	    // chk will be empty if check was not found,
	    // in which case a placeholder ID feeds the output string
	    checkID   = "------";

	    if (chk != null) {
		checkID   = chk.getID();
		synopsis  = chk.getSynopsis();
		keywords  = chk.getKeywords();
		severity  = chk.getSeverityName();
                applicLogic = chk.getApplicabilityLogic();
                checkLogic = chk.getCheckLogic();
		version   = chk.getVersion();
		revDate   = chk.getRevisionDate();

		// labelArgs is reused for each label; each getLocalized call has already formatted its
		// text before the slot is overwritten.
		String[] labelArgs = { keywords };
		label = "\n" +
		    I18n.getLocalized(logger,
			    "list.checks.label.keyword", labelArgs);

		labelArgs[0] = applicLogic;
		label2 = "\n" +
		    I18n.getLocalized(logger,
			    "list.checks.label.applicability", labelArgs);

                labelArgs[0] = checkLogic;
                label3 = "\n" +
                    I18n.getLocalized(logger,
                            "list.checks.label.checklogic", labelArgs);

		labelArgs[0] = version;
		String label4 = "\n" +
		    I18n.getLocalized(logger,
			    "list.checks.label.version", labelArgs);

		labelArgs[0] = revDate;
		String label5 = "\n" +
		    I18n.getLocalized(logger,
			    "list.checks.label.revisiondate", labelArgs);

                fullTexts[idx] = checkID + ": (" + severity + ") " + synopsis +
                    label + label2 + label3 + label4 + label5 + "\n";

	    }
	    else {
		String null_value = I18n.getLocalized(
						    logger,
						    "check.instantiation.failed"
						);
                fullTexts[idx] = checkID + ":" + null_value;
	    }

	}
        return fullTexts;
    }


    /**
     * Build array of ALL Check IDs from cache of jarEntries (which are checks).
     * Use the name of the class file as the ID, which is simple and determinate.
     *
     * @params	ChecksCache[]	array of checks caches, one cache per check source
     * @returns	String[]	array of checkIDs
     */
    public static String[] getAllCheckIDs(
	Logger	    logger,
	ChecksCache[]   entries
    ) {
	logger.info("-- ENTER --");
	String[]	IDs = null;

	int totalEntries = 0;
	// The array is sized for every cached entry, but only entries passing isCheckClass are stored,
	// so any others leave null slots at the end. Caches built by getCheckJarEntries hold only
	// check classes and fill the array.
	for (int j = 0; j < entries.length; j++) {
	    totalEntries += entries[j].entries.length;
	}
	IDs = new String[totalEntries];

	int idx = 0;

	for (int j = 0; j < entries.length; j++) {
	    JarEntry[] jarEntries = entries[j].entries;
	    for (int i = 0; i < jarEntries.length; i++) {
		JarEntry jarEntry = jarEntries[i];
		if (CheckUtils.isCheckClass(jarEntry, logger)) {
		    String checkID =
			CheckUtils.getCheckNameFromClassName(
				jarEntry.getName(), logger);
		    logger.info("checkID: " + checkID);
		    IDs[idx++] = checkID;
		}
	    }
	}   // iterate over all caches provided

	logger.info(" -- EXIT --");
	return IDs;

    }

    /**
     * Get the specified Checks from the array of caches
     * @params	s String[] contains the checkIDs
     * @returns	array of the same length as s; an entry is null if its
     *		check was not found, and an AnonymousCheck if its class
     *		could not be loaded.
     */
    public static Check[] getSpecifiedChecks(
	Logger	    logger,
        String[]    s,
	ChecksCache[]   checksCache,
	JarClassLoader  jcl
    ) {

	String	status = null;
	logger.info("-- ENTER --");

	Check   chk = null;
	Check[] retval = null;

	retval = new Check[s.length];
	int idx = 0;
        for (int i = 0; i < s.length; i++) {
	    status = "will get check: " + s[i];
	    logger.info(status);
	    try {
		// A null result means no cache holds the class. An unloadable class is replaced by an
		// AnonymousCheck carrying the ID, so the slot is still non-null.
		chk = getCheck(s[i], checksCache, jcl, logger);
	    }
	    catch (ClassNotFoundException cnfExc) {
                logger.warning("ClassNotFoundException: " + cnfExc);
		chk = new AnonymousCheck(s[i]);
	    }

	    if (chk == null) {
		status =
		    "checkID not found: " +
		    s[i] + "; returning null check";
                logger.warning(status);
	    }

	    status = "storing check for checkID: " + s[i];
	    logger.info(status);
            // idx always equals i here, so results stay aligned with s.
            retval[idx++] = chk;	    // also works for chk == null

	}
	logger.info(" -- EXIT --");

	return retval;

    }


    /**
     * Get the specified Check from the array of caches
     * @params	checkID String
     * @returns	the Check if Check(checkID).class is found, otherwise null
     */
    public static Check getCheck(
        String      checkID,
	ChecksCache[]   checksCache,
	JarClassLoader  jcl,
	Logger	logger
    ) throws
	ClassNotFoundException
    {

	if (logger != null)
	    logger.info("-- ENTER 'checkID': " + checkID);


	// Check IDs map to class files by name: ID "001" is looked for as "Check001.class".
	String className = "Check" + checkID + ".class";
	if (logger != null)
	    logger.info("target classname: " + className);

	JarFile jarfile = null;

	Check chk = null;

        JarEntry je = null;
        ChecksCache cache = null;

	// Caches are searched in order and the first one holding the entry wins. jarfile and cache
	// keep that cache's values after the break.
	for (int i = 0; i < checksCache.length; i++) {

            cache = checksCache[i];
            jarfile = cache.jar;
            // check if this jar has the desired jarentry
            logger.finest("iteration " + i + ": calling getJarEntry() for " + className);
            je = getJarEntry(className, cache, logger);
            if (je != null) {    // FOUND IT
                logger.info("found entry");
                break;
            }
	}

	if (je != null) {
	    logger.info("delegate to getCheck() via JarClassLoader");
            chk = getCheck(je.getName(), jarfile, cache, jcl, logger);
	}
	else {
            logger.info("unable to locate check via JarClassLoader");
        }

	logger.info("-- EXIT --");

	return chk;

    }


    /**
     * @params	checkName               check name as in "Check001.class"
     * @params  checksCacheEntry        the (single) cache to be searched
     * @params	logger		logging object
     */
    public static JarEntry getJarEntry(String checkName, ChecksCache checksCacheEntry, Logger logger) {

        logger.info("-- ENTER: " + checkName);

        JarEntry retval = null;

        JarEntry[] jarEntries = checksCacheEntry.entries;

        // iterate over all entries of this cache
        for (int i = 0; i < jarEntries.length; i++) {
            retval = jarEntries[i];
            String entryName = retval.getName();
            logger.fine("consider: " + entryName + " against " + checkName);

            // Two lookup modes. A name ending in ".class" matches any entry path ending with it. A
            // dotted name must equal the full path, so "com.x.Check001" matches only
            // "com/x/Check001.class".
            if (checkName.endsWith(".class")) {
                // entry path ends with the target filename
                if (entryName.endsWith(checkName)) {
                    logger.finest("located " + checkName + " in checksCache");
                    break;
                }
            }
            else {
                // With a dotted classname, we must search by folder/filename.class:
                // replace '.' with '/' and then tack on ".class".
                String testName = checkName.replaceAll("\\.", "/") + ".class";
                logger.fine("testName: >>" + testName + "<<");

                if (entryName.equals(testName)) {
                    logger.finest("located " + checkName + " in checksCache");
                    break;
                }
            }
            // Cleared at the end of each pass, so the method returns null unless a break kept the
            // matching entry.
            retval = null;  // not found in this jarEntry!
        }

        logger.info("-- EXIT --");

        return retval;

    }

    /**
     * @params	s               jarEntry name
     * @params  jarFile         the jar containing the target jarEntry
     * @params  jcl             the JarClassLoader
     * @params	logger		logging object
     */
    public static Check getCheck(
	    String s, JarFile jarFile, ChecksCache checksCacheEntry, JarClassLoader jcl, Logger logger
    ) throws
	    ClassNotFoundException
    {
	if (logger != null)
	    logger.info("-- ENTER 'jarfile': " + s);

	// transform: classname: org/foo/bar/baz/CheckName.class
	// to:        classname: org.foo.bar.baz.CheckName
	String checkClassname = fullClassnameToClassname(s, logger);

	if (logger != null)
	    logger.info("checkClassname: " + checkClassname);
	BasicCheck check = null;

	try {
            // The loader must be pointed at this entry's cache before loadClass so that the class
            // is read from the jar where it was found.
            jcl.setChecksCache(checksCacheEntry);
	    Class checkClz = jcl.loadClass(checkClassname);
            if (logger != null)
                logger.info("  ** tag 1");
	    if (checkClz == null)
		throw new ClassNotFoundException(
		    "CheckUtils.getCheck() unable to load class: " +
		    checkClassname
		);
	    // Requires an accessible no-argument constructor. Failures here are wrapped as
	    // ClassNotFoundException by the catch below.
	    Object obj = checkClz.newInstance();

            if (logger != null)
                logger.info("  ** tag 2");

            logger.info("  ===>>>  checkClass type: " + checkClz.getClass().getName());
            logger.info("  ===>>>  obj type: " + obj.getClass().getName());

	    // multinode are a subclass of regular checks
	    if (obj instanceof BasicCheckMultiNode) {
		logger.info("BasicCheckMultiNode: " + checkClassname);
		check = (BasicCheckMultiNode)obj;
	    }
	    else if (obj instanceof BasicCheck) {
		logger.info("BasicCheck: " + checkClassname);
		check = (BasicCheck)obj;
	    }
	    else {
                logger.info("unable to cast: " + checkClassname);
            }

	    if (logger != null)
		logger.info("MADE CHECK CLASS");
	}
	catch (ClassNotFoundException e) {
            if (logger != null)
                logger.info("ClassNotFoundException: " + e);
            throw e;
	}
	catch (Exception e) {
            logger.info("Exception: " + e);
            LoggerUtils.exception(
                "Exception: " + checkClassname, e, logger
            );
            throw new ClassNotFoundException(
                "CheckUtils.getCheck() caught Exception", e
            );
        }

	// A class that loads but is not a BasicCheck also ends in ClassNotFoundException.
	if (check == null) {
		logger.warning("Check not created; throwing ClassNotFoundException");
		throw new ClassNotFoundException(
		    "CheckUtils.getCheck() unable to create class: " +
		    checkClassname
		);
	}

	if (logger != null)
        logger.info("-- EXIT -- ");

	return check;

    }


    /**
     * Returns normalized Check basename of full-path-and-filename
     * Ignores folders, extracts checkName from 'basename' and validates that
     * this basename has suffix '.class' as well as prefix 'Check'
     * Returns null if pattern unmatched.
     *
     * @param   entryName is path and/or filename to determine if is a 'Check'
     * @return  String checkName
     */
    private static String getCheckNameFromClassName(
        String  entryName,
        Logger  logger
    ) {

        logger.fine("-- ENTER--");

	    String chkName = null;
	    String prefix = "Check";
        String suffix = ".class";
	    int lastIndex = entryName.lastIndexOf("/");
            logger.finest("lastIndex (/): " + lastIndex);
        // Only entries inside a folder are considered; a name without "/" returns null.
        if (lastIndex != -1) {
            // what was after the last slash?
            String fname = entryName.substring(lastIndex + 1);
            logger.finest("fname: >>" + fname + "<<");
            // does that start with 'Check'?
            if (fname.startsWith(prefix)) {
                chkName = null;
                // does that have format CheckNNN.class?
                lastIndex = fname.lastIndexOf(suffix);
                logger.finest("lastIndex (.class): " + lastIndex);
                // At least two characters must lie between "Check" and ".class": "Check01.class"
                // gives "01", while "Check1.class" and names without ".class" give null.
                if (lastIndex > prefix.length() + 1) {
                    // what is between the prefix and the suffix?
                    chkName = fname.substring(prefix.length(), lastIndex);
                    logger.info("checkName: " + chkName);
                }
            }
        }

        logger.fine("-- EXIT: " + chkName);
	    return chkName;

    }


    /**
     * @params	s	jarEntry name
     * @returns	the dotted classname of the string s
     */
    private static String fullClassnameToClassname(
	String	s,
	Logger	logger
    ) {
	String retval = null;

	// chop ".class"
	// result is org/foo/bar/baz/CheckName
	retval = s.substring(0, s.lastIndexOf(".class"));
        logger.info("classname: " + retval);
	// replace folder separators with dots
        retval = retval.replaceAll("/", ".");
        logger.info("classname: " + retval);

	return retval;

    }


    /**
     * Returns TRUE iff jarEntry is a Check class file
     * @params  jarEntry
     * @params  logger
     * @return  true if filename is Check*.class and not an inner class
     */

    private static boolean isCheckClass(
    JarEntry jarEntry,
    Logger  logger) {

        boolean isCheck = false;
	String checkName = null;
        String jarEntryName = null;

        jarEntryName = jarEntry.getName();

        logger.info("consider: " + jarEntryName);

        // do not count inner class files
        if (jarEntryName.indexOf("$") == -1) {
	        checkName = CheckUtils.getCheckNameFromClassName(jarEntryName, logger);
	        if (checkName != null) {
                logger.info("checkName: " + checkName);
			isCheck = true;
		}
	    }

	logger.info("isCheck: " + isCheck);
	return isCheck;

    }


    /**
     * builds a list of Strings representing all jarNames.
     * The jar containing the standard Checks is first.
     *
     * @return array of filenames
     */
    public static String[] getAllCheckJarNames(Params params, Logger logger) {
	logger.info("-- ENTER --");

        String[] externalJarNames =
            StringUtils.stringArrayFromEncodedString(logger, params.checkJars, ",");
	int count = 0;
	if (externalJarNames != null)
		count = externalJarNames.length;

	String[] allJarNames = new String[1 + count];  // standard + others

	// Slot 0 always holds the standard checks jar; external jars follow in the order given. When
	// no external jars are returned, the array holds only the standard jar.
	allJarNames[0] = "/usr/cluster/lib/cfgchk/cfgchk_checks.jar";

	if (externalJarNames != null)
	for (int i = 1; i <= count; i++) {
	    allJarNames[i] = externalJarNames[i - 1];
	}

	logger.info("-- EXIT --");

	return allJarNames;

    }


    /**
     * Get the list of check classes in a jar.
     *
     * @param   the JarFile from which to extract the check jarEntries
     * @param   the logger
     * @return  jarEntries of jarFile that are Check class files
     */
    public static JarEntry[] getCheckJarEntries(
        JarFile jarFile,
        Logger  logger) {

        JarEntry jarEntry = null;
        ArrayList al = new ArrayList();
        JarEntry[] jarEntries = new JarEntry[jarFile.size()];

        Enumeration  enumeration = jarFile.entries();

        // Matching entries keep the jar's enumeration order.
        while (enumeration.hasMoreElements()) {
            jarEntry = (JarEntry) enumeration.nextElement();
            if (CheckUtils.isCheckClass(jarEntry, logger)) {
                logger.info("entry stored: " + jarEntry.getName());
                al.add(jarEntry);
            }
        }

        int alSize = al.size();
        JarEntry je;
        JarEntry[] retEntries = new JarEntry[alSize];
        for (int i = 0; i < alSize; i++) {
            je = (JarEntry)al.get(i);
            retEntries[i] = je;
        }

        return retEntries;

    }


    /**
     * are the data sources given all of the same cluster?
     * This is somewhat nonintuitive: if there are less than TWO registered
     * clusters, this method returns FALSE; if there are precisely two
     * clusters and they are different clusters, the method returns FALSE.
     *
     * @param holdsHost     unused
     * @return  TRUE  iff all cluster clusternames are the same
     */
    public static boolean isSameCluster(
        ClusterDataSrc[] clusters,
	boolean holdsHost
    ) throws
        DataException,
        FileNotFoundException,
        IOException {
	int clusterCount = 2;
	// Fewer than two data sources always yields false, even for a single cluster.
	if (clusters == null || clusters.length < clusterCount)
	    return false;


        String baselineClustername = clusters[0].getClustername();

        for (int i = 1; i < clusters.length; i++) {
            // Every name is compared with the first one; a single mismatch yields false.
            if (!baselineClustername.equals(clusters[i].getClustername()))
                return false;
        }

        return true;

    }   //  isSameCluster()

}
