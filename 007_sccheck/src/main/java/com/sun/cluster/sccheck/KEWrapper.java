package com.sun.cluster.sccheck;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;
import com.sun.cluster.cfgchk.agent.cfgchk.results.ExitCode;
import com.sun.cluster.cfgchk.Check;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs the checks of a rule file on explorer tarballs: unpacks each
 * tarball with the programs named by sccheck.gunzip and sccheck.tar, runs
 * the configuration checker (com.sun.cluster.cfgchk.Cfgchk, with its
 * factory checks jar) on the unpacked explorers in a JVM of its own, and
 * writes the checker's text report to the report file name given.
 *
 * A rule file lists the checks of a run:
 * &lt;checklist&gt;&lt;check id="S6708479"/&gt;...&lt;/checklist&gt;.
 *
 * Severities: the checker numbers them 1 (critical) to 4 (low); sccheck
 * uses 4 (critical) to 1 (low) and 0 for no violation, so that the
 * highest number is the most severe.
 */
public class KEWrapper implements Globals {

    private static final int NUM_SEVERITIES = 4;

    private ProgressListener progressListener = null;
    private String reportFileBase = null;
    private Vector explorerGzPaths = null;
    private String unpackDir = null;
    private boolean brief = false;
    private int minSeverity = 0;
    private String keLogPath = null;
    private String xslDir = null;

    private Vector unpackedDirs = new Vector();
    private int maxSeverity = 0;

    private Logger logger = Logger.getLogger();

    public KEWrapper(ProgressListener c, String reportFileBase,
      Vector explorerGzPaths, String unpackDir, boolean brief,
      int minSeverity, String keLogPath, String xslDir) {

	progressListener = c;
	this.reportFileBase = reportFileBase;
	this.explorerGzPaths = explorerGzPaths;
	this.unpackDir = unpackDir;
	this.brief = brief;
	this.minSeverity = minSeverity;
	this.keLogPath = keLogPath;
	this.xslDir = xslDir;
	logger.info("KEWrapper() report: " + reportFileBase + " explorers: " +
	    explorerGzPaths + " unpackDir: " + unpackDir + " brief: " + brief +
	    " minSeverity: " + minSeverity + " log: " + keLogPath +
	    " xslDir: " + xslDir);
    }


    /**
     *  unpack the explorers and run the checks of ruleFilePath on them
     */
    public void runKE(String ruleFilePath) throws WrapperException {

	final String methodName = "KEWrapper.runKE()";
	logger.trace(methodName + " -- ENTER -- " + ruleFilePath);

	String checkIDs = readCheckIDs(ruleFilePath);

	StringBuffer explorers = new StringBuffer();
	for (int i = 0; i < explorerGzPaths.size(); i++) {
	    if (i > 0) {
		explorers.append(",");
	    }
	    explorers.append(unpack((String)explorerGzPaths.get(i), i));
	}

	File outDir = new File(unpackDir, "report");
	outDir.mkdirs();
	unpackedDirs.addElement(outDir);

	String args = keLogPath + "|sccheck|EXPLORERS|" + explorers +
	    "|INCLUDECHECKIDS|" + checkIDs + "|OUTPUTDIR|" + outDir.getPath();
	// sccheck severity s (1..4) includes the checker's severities 1..5-s
	if (minSeverity > 0 && minSeverity <= NUM_SEVERITIES) {
	    args += "|SEVERITY|" +
		Check.SEVERITY_NAMES[NUM_SEVERITIES + 1 - minSeverity];
	}
	String [] cmdArray = {
	    System.getProperty("java.home") + "/bin/java",
	    "-cp", System.getProperty("java.class.path"),
	    "com.sun.cluster.cfgchk.Cfgchk", args
	};
	logger.info(methodName + " cmdArray: " + Utils.dumpStringArray(cmdArray));

	int retval = 0;
	String lastLine = "";
	try {
	    ProcessBuilder pb = new ProcessBuilder(cmdArray);
	    pb.redirectErrorStream(true);
	    Process checker = pb.start();
	    checker.getOutputStream().close();
	    BufferedReader br = new BufferedReader(
		new InputStreamReader(checker.getInputStream()));
	    String line = null;
	    while ((line = br.readLine()) != null) {
		logger.info(methodName + " checker: " + line);
		progressListener.postProgress(2, line);
		lastLine = line;
	    }
	    retval = checker.waitFor();
	} catch (IOException ioex) {
	    throw new WrapperException(ioex.getMessage());
	} catch (InterruptedException iex) {
	    throw new WrapperException(iex.getMessage());
	}
	logger.info(methodName + " checker exit code: " + retval);

	// the checker exits with 100 + its most severe violated severity,
	// or with an error code from 120 up
	if (retval < ExitCode.OK || retval >= ExitCode.ERR_ERR) {
	    throw new WrapperException(lastLine);
	}
	int cfgchkSeverity = retval - ExitCode.OK;
	if (cfgchkSeverity >= 1 && cfgchkSeverity <= NUM_SEVERITIES) {
	    maxSeverity = NUM_SEVERITIES + 1 - cfgchkSeverity;
	}

	try {
	    Files.copy(new File(outDir,
		com.sun.cluster.cfgchk.Globals.textResultsName).toPath(),
		new File(reportFileBase).toPath(),
		StandardCopyOption.REPLACE_EXISTING);
	} catch (IOException ioex) {
	    throw new WrapperException(ioex.getMessage());
	}
	logger.trace(methodName + " -- EXIT -- " + maxSeverity);
    } // runKE()


    /**
     *  remove what runKE() unpacked and the checker's own report files
     */
    public void removeUnpackedExplorers() {
	for (int i = 0; i < unpackedDirs.size(); i++) {
	    removeTree((File)unpackedDirs.get(i));
	}
	unpackedDirs.clear();
    }


    /**
     *  the most severe violated severity (see the class comment)
     */
    public int getMaxSeverity() {
	return maxSeverity;
    }


    // private methods

    /**
     *  the comma list of the check ids in a rule file
     */
    private String readCheckIDs(String ruleFilePath) throws WrapperException {
	StringBuffer ids = new StringBuffer();
	try {
	    NodeList checks = DocumentBuilderFactory.newInstance().
		newDocumentBuilder().parse(new File(ruleFilePath)).
		getElementsByTagName("check");
	    for (int i = 0; i < checks.getLength(); i++) {
		if (i > 0) {
		    ids.append(",");
		}
		ids.append(((Element)checks.item(i)).getAttribute("id"));
	    }
	} catch (Exception ex) {
	    logger.error("KEWrapper.readCheckIDs() " + ex);
	    throw new WrapperException(ruleFilePath + ": " + ex.getMessage());
	}
	return ids.toString();
    }

    /**
     *  unpack tarball number n into a directory of its own and return the
     *  explorer directory it holds
     */
    private String unpack(String gzPath, int n) throws WrapperException {
	File dir = new File(unpackDir, "explorer" + n);
	dir.mkdirs();
	unpackedDirs.addElement(dir);
	File tarFile = new File(dir, "explorer.tar");
	String gunzip = System.getProperty("sccheck.gunzip");
	String tar = System.getProperty("sccheck.tar");
	if (gunzip == null || tar == null) {
	    throw new WrapperException(I18n.getLocalized("requiredDefinesMissing",
		new Object[] {"sccheck.gunzip, sccheck.tar"}));
	}

	run(new ProcessBuilder(gunzip, "-c", gzPath).redirectOutput(tarFile));
	run(new ProcessBuilder(tar, "xf", tarFile.getName()).directory(dir).
	    redirectOutput(ProcessBuilder.Redirect.DISCARD));
	tarFile.delete();

	File[] entries = dir.listFiles();
	for (int i = 0; i < entries.length; i++) {
	    if (entries[i].isDirectory()) {
		return entries[i].getPath();
	    }
	}
	throw new WrapperException(gzPath + ": no explorer directory");
    }

    private void run(ProcessBuilder pb) throws WrapperException {
	logger.info("KEWrapper.run() " + pb.command());
	try {
	    Process p = pb.redirectError(ProcessBuilder.Redirect.INHERIT).start();
	    int retval = p.waitFor();
	    if (retval != 0) {
		throw new WrapperException(pb.command() + ": exit code " + retval);
	    }
	} catch (IOException ioex) {
	    throw new WrapperException(ioex.getMessage());
	} catch (InterruptedException iex) {
	    throw new WrapperException(iex.getMessage());
	}
    }

    private static void removeTree(File f) {
	File[] entries = f.listFiles();
	if (entries != null) {
	    for (int i = 0; i < entries.length; i++) {
		removeTree(entries[i]);
	    }
	}
	f.delete();
    }

}
