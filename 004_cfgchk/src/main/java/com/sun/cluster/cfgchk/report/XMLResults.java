package com.sun.cluster.cfgchk.report;

import com.sun.cluster.cfgchk.Check;
import com.sun.cluster.cfgchk.Globals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The report of one checker run: each evaluated check with its status per node. finish()
 * writes it to the reports directory as checkresults.xml and as the plain text
 * checkresults.txt.
 */
public class XMLResults implements Globals {

    private Logger logger = null;
    private File xmlFile = null;
    private File textFile = null;
    private Document doc = null;
    private Element root = null;
    private StringBuffer text = new StringBuffer("");
    private int numChecks = 0;

    /**
     * @param hostID       id of the host the run was started on
     * @param reportsDir   directory of the reports; made if missing
     * @param hostnameSet  name of each data source's host, and in the last slot all of them
     * @param dsNamesSet   name of each data source, and in the last slot all of them
     * @param resultsTitle title of the run
     */
    public XMLResults(String hostID, String reportsDir, String[] hostnameSet,
	String[] dsNamesSet, String resultsTitle, Logger logger) throws IOException {

	this.logger = logger;
	File dir = new File(reportsDir);
	dir.mkdirs();
	if (!dir.isDirectory() || !dir.canWrite()) {
	    throw new IOException("cannot write reports to " + reportsDir);
	}
	xmlFile = new File(dir, xmlResultsName);
	textFile = new File(dir, textResultsName);

	try {
	    doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	} catch (Exception e) {
	    throw new IOException(e);
	}
	String date = new Date().toString();
	root = doc.createElement("checkresults");
	root.setAttribute("title", String.valueOf(resultsTitle));
	root.setAttribute("hostID", String.valueOf(hostID));
	root.setAttribute("date", date);
	doc.appendChild(root);

	text.append("Configuration check results: " + resultsTitle + "\n");
	text.append("Run on: " + hostID + "  at " + date + "\n");
	Element hosts = doc.createElement("hosts");
	root.appendChild(hosts);
	for (int i = 0; i < hostnameSet.length - 1; i++) {
	    Element host = doc.createElement("host");
	    host.setAttribute("name", String.valueOf(hostnameSet[i]));
	    host.setAttribute("datasource", String.valueOf(dsNamesSet[i]));
	    hosts.appendChild(host);
	    text.append("Host: " + hostnameSet[i] + "  (" + dsNamesSet[i] + ")\n");
	}
	text.append("\n");
	logger.info("reports: " + xmlFile + ", " + textFile);
    }

    /**
     * Add the result of one evaluated check.
     */
    public void addCheck(Check check) {
	numChecks++;
	int status = check.getStatus();
	Element e = doc.createElement("check");
	e.setAttribute("id", check.getID());
	e.setAttribute("nodes", String.valueOf(check.getCheckedNodenames()));
	e.setAttribute("status", check.getStatusName());
	e.setAttribute("severity", check.getSeverityName());
	root.appendChild(e);

	text.append("=====================================================================\n");
	text.append("CHECK ID     : " + check.getID() + "\n");
	text.append("NODES        : " + check.getCheckedNodenames() + "\n");
	text.append("STATUS       : " + check.getStatusName() + "\n");
	text.append("SEVERITY     : " + check.getSeverityName() + "\n");
	add(e, "PROBLEM", "problemStatement", check.getProblemStatement());
	add(e, "KEYWORDS", "keywords", check.getKeywords());
	add(e, "VERSION", "version", check.getVersion() + " " + check.getRevisionDate());
	if (status == 0 || status == 4) {	// violated, info or warning only
	    add(e, "ANALYSIS", "analysis", check.getAnalysis());
	    add(e, "RECOMMENDATIONS", "recommendations", check.getRecommendations());
	}
	if (status == 1) {
	    add(e, "INSUFFICIENT DATA", "insufficientData", check.getInsufficientDataMsg());
	}
	String info = null;
	try {
	    info = check.getInfoMessage();
	} catch (RuntimeException ex) {
	    logger.info("no info message of " + check.getID() + ": " + ex);
	}
	if (info != null && info.length() > 0) {
	    add(e, "INFO", "infoMessage", info);
	}
	text.append("\n");
    }

    /**
     * Write both reports.
     */
    public void finish(long totalTimeMs) {
	root.setAttribute("numChecks", "" + numChecks);
	root.setAttribute("totalTimeMs", "" + totalTimeMs);
	text.append("Checks evaluated: " + numChecks + "  in " + totalTimeMs + " ms\n");
	try {
	    Transformer t = TransformerFactory.newInstance().newTransformer();
	    t.setOutputProperty(OutputKeys.INDENT, "yes");
	    t.transform(new DOMSource(doc), new StreamResult(xmlFile));
	    try (PrintWriter pw = new PrintWriter(new FileWriter(textFile))) {
		pw.print(text.toString());
	    }
	    logger.info("reports written: " + xmlFile + ", " + textFile);
	} catch (Exception ex) {
	    logger.severe("cannot write reports: " + ex);
	}
    }

    private void add(Element parent, String label, String tag, String value) {
	if (value == null || value.length() == 0) {
	    return;
	}
	Element e = doc.createElement(tag);
	e.setTextContent(value);
	parent.appendChild(e);
	text.append(label + ":\n    " + value.replace("\n", "\n    ") + "\n");
    }
}
