package com.sun.cluster.cfgchk;

/**
 * Package-wide and application-wide values
 */

public interface Globals {

    /*
     * root of program name (usage begins with "cluster" sub-command)
     */
    public static final String PROGNAME = "cluster";

    // Bean domain for registration in agent
    public static final String DOMAIN_CFGCHK =
	"com.sun.cluster.cfgchk.agent.cfgchk";

    /* Configuration version */
    public static final String CHKCFG_VERSION = "1.0";

    /* Base package for checks */
    public static final String CHECKS_PKG =
	"com.sun.cluster.cfgchk.check.";

    /*
     * Base class name for all checks
     */
    public static final String BASE_CHECK_CLASSNAME = "Check";

    /* file names used for output */
    public static final String xmlResultsName = "checkresults.xml";
    public static final String textResultsName = "checkresults.txt";

    /*
     * Directory containing configuration file and auxillary data file
     */
    public static final String ETCDIR = "/etc/default/";
    /**
     * The trailing slash lets file names be appended directly, as in
     * "/usr/cluster/lib/cfgchk/cfgchk_aux.dat".
     */
    public static final String LIBDIR =
	"/usr/cluster/lib/cfgchk/";

    /*
     * Properties file
     */
    public static final String PROPSFILE = ETCDIR + "cfgchk";

    /*
     * Auxiliary data file
     */

    public static final String AUX_DATA_FILENAME =
	LIBDIR + "cfgchk_aux.dat";

    /*
     * The Factory Checks are deployed in this jar file 
     */
    public static final String FACTORY_CHECKS_JAR =
	LIBDIR + "cfgchk_checks.jar";

    /*
     * LOGGING_LEVEL is the name of a property in $PROPSFILE The value is one
     * of the logging levels in java.util.logging.Level. It specifies the
     * severity of message to be logged.
     */
    public static final String LOGGING_LEVEL = "LOGGING_LEVEL";
    /**
     * This must name a java.util.logging.Level, as the LOGGING_LEVEL comment requires.
     */
    public static final String DEFAULT_LOGGING_LEVEL = "FINE";

    /*
     * REMOTE_LOGS_DIR specifies the full path to a directory for the
     * aggregate log files of agent runs.
     * REMOTE_LOG is the full path of the aggregate remote log file.
     */
    public static final String REMOTE_LOGS_DIR =
	        "/var/cluster/logs/cluster_check";
    /**
     * REMOTE_LOGS_DIR has no trailing slash, so "/" is added here, giving
     * "/var/cluster/logs/cluster_check/remote.log".
     */
    public static final String REMOTE_LOG =
	REMOTE_LOGS_DIR + "/remote.log";

    /**
     * The lock file lives in the remote log directory, next to remote.log.
     */
    public static final String CFGCHK_LOCKFILE =
	REMOTE_LOGS_DIR + "/cfgchk.lck";

    /* separators used in case output is to be read by other programs */
    public static final String ARG_ENCODING_SEP = "|";
    public static final String LIST_ENCODING_SEP = ",";

    /*
     * Suffix of explorer archives
     */
    public static final String EXPLORER_ARCH_SUFFIX = ".tar.gz";

    // Properties Keys

    // ListChecks args
    public static final String CLI_INCLUDECHECKIDS_OPTION = "INCLUDECHECKIDS";
    /**
     * These strings are property keys. Changing a value changes the key that is looked up, not
     * just the constant's name.
     */
    public static final String CLI_EXPLORERNAMES_OPTION = "EXPLORERS";
    public static final String CLI_EXCLUDECHECKIDS_OPTION = "EXCLUDECHECKIDS";
    public static final String CLI_CHECKJARS_OPTION = "CHECKJARS";
    public static final String CLI_KEYWORDS_OPTION = "KEYWORDS";
    public static final String CLI_NODENAMES_OPTION = "NODES";
    public static final String CLI_OUTPUTDIR_OPTION = "OUTPUTDIR";
    public static final String CLI_SORT_OPTION = "SORT";

    public static final String CLI_MINSEVERITY_OPTION = "SEVERITY";
    public static final String CLI_VERBOSE_OPTION = "VERBOSE";
    public static final String CLI_LIST_OPTION = "LISTCHECKS";
    public static final String CLI_FORCE_OPTION = "FORCECHECKS";

    /**
     * These are property key names, not the values themselves.
     */
    public static final String DEFAULT_OUTPUT_DIR_BASE = "DEFAULT_OUTPUT_DIR_BASE";
    public static final String CLUSTERCHECKLIST = "CLUSTERCHECKLIST";
    public static final String LOGFILENAME = "LOGFILENAME";

    // display
    public static final String I18_BASE = "resources";
    /**
     * This gives "resources.cfgchk". TEXTDOMAIN reuses it, so changing this moves both.
     */
    public static final String I18_RESOURCES_FILE = I18_BASE + ".cfgchk";

    // display protected
    public static final String TEXTDOMAIN = I18_RESOURCES_FILE;

}
