package com.sun.cluster.sccheck;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;
import java.util.Vector;

/**
 * Session version 1: the server runs explorer_wrapper and the single-node
 * checks of the default rule file.
 *
 * After the version, the client sends its locale (3 strings), its
 * authentication string, brief (boolean) and minimum severity (int); the
 * server answers with the permission. Then the server sends the explorer
 * tarball and the report as files, and the highest severity (int) and the
 * generation date of the explorer results (string).
 */
public class SessionV1 implements Session, Globals {

    protected static final String DEFAULT_RULE_FILE =
        "/usr/cluster/lib/sccheck/checklist.cluster.singlenode.xml";

    // server side
    private Vector sprots = new Vector();

    // client side
    private Client client = null;
    private ClientProtocol cprot = null;
    private String publicName = null;
    private String resultsFile = null;
    private String reportFile = null;

    // both sides
    protected boolean brief = false;
    protected int minSeverity = 0;
    protected String checkListFilePath = DEFAULT_RULE_FILE;
    protected String exploArchivePath = null;

    protected Logger logger = Logger.getLogger();

    // ****************** server side ******************

    public void initServer(Server server, ServerProtocol sprot,
        boolean inClusterMode) throws IOException {

        logger.trace("SessionV1.initServer() sprot" + sprot.getID());
        sprot.readLocale();
        sprot.readAuthStr();
        brief = sprot.readBoolean();
        minSeverity = sprot.readInt();
        readArgs(sprot);
        sprots.addElement(sprot);
    } /* initServer() */

    // read the settings of later versions
    protected void readArgs(ServerProtocol sprot) throws IOException {
    } /* readArgs() */

    public void joinSession(ServerProtocol sprot) {
        logger.info("SessionV1.joinSession() sprot" + sprot.getID());
        sprots.addElement(sprot);
    } /* joinSession() */

    public void runServer(ProgressListener listener)
        throws ProtocolException, WrapperException, SCException {

        logger.trace("SessionV1.runServer() -- ENTER --");

        String tarball = exploArchivePath;
        if (tarball == null) {
            tarball = new ExplorerWrapper(listener, null).runExplorer();
        }
        logger.info("SessionV1.runServer() explorer results: " + tarball);

        File workDir = null;
        try {
            workDir = Files.createTempDirectory("sccheck").toFile();
        } catch (IOException ioex) {
            throw new SCException(ioex.getMessage());
        }
        String report = workDir.getPath() + "/sccheck-results";
        Vector explorers = new Vector();
        explorers.addElement(tarball);

        KEWrapper ke = new KEWrapper(listener, report, explorers,
            workDir.getPath(), brief, minSeverity,
            System.getProperty("ke.server.log"),
            System.getProperty("ke.server.xsldir"));
        int severity = 0;
        try {
            ke.runKE(checkListFilePath);
            severity = ke.getMaxSeverity();
            String genDate =
                new Date(new File(tarball).lastModified()).toString();

            // by index: a client may join while the files go out
            Exception sendError = null;
            for (int n = 0; n < sprots.size(); n++) {
                ServerProtocol sprot = (ServerProtocol)sprots.get(n);
                try {
                    // a given archive is the client's own: only the report goes back
                    if (exploArchivePath == null) {
                        sprot.sendFile(tarball);
                    }
                    sprot.sendFile(report);
                    sprot.sendInt(severity);
                    sprot.sendString(genDate);
                } catch (IOException | ProtocolException ex) {
                    logger.info("SessionV1.runServer() sprot" + sprot.getID()
                        + ": " + ex.getMessage());
                    if (sendError == null) {
                        sendError = ex;
                    }
                }
            }
            if (sendError != null) {
                throw new ProtocolException(sendError.getMessage());
            }
        } finally {
            ke.removeUnpackedExplorers();
            new File(report).delete();
            workDir.delete();
        }

        logger.trace("SessionV1.runServer() -- EXIT -- " + severity);
    } /* runServer() */

    // ****************** client side ******************

    public void initClient(Client client, ClientProtocol cprot,
        String publicName, String privateName, String resultsFile,
        String reportFile, boolean brief, int minSeverity) {

        this.client = client;
        this.cprot = cprot;
        this.publicName = publicName;
        this.resultsFile = resultsFile;
        this.reportFile = reportFile;
        this.brief = brief;
        this.minSeverity = minSeverity;
    } /* initClient() */

    // version 1 takes no rule file or archive
    public void initClient(Client client, ClientProtocol cprot,
        String publicName, String privateName, String resultsFile,
        String reportFile, boolean brief, int minSeverity, Object[] args) {

        initClient(client, cprot, publicName, privateName, resultsFile,
            reportFile, brief, minSeverity);
    } /* initClient() */

    public void runClient(ProgressListener listener)
        throws ProtocolException, SCException {

        logger.trace("SessionV1.runClient() -- ENTER -- " + publicName);
        try {
            cprot.sendLocale();
            cprot.sendAuth();
            cprot.sendBoolean(brief);
            cprot.sendInt(minSeverity);
            sendArgs(cprot);

            if (!cprot.getPermission()) {
                throw new SCException(cprot.readString());
            }
            if (exploArchivePath == null) {
                if (!cprot.getRemoteFile(resultsFile)) {
                    throw new ProtocolException(null);
                }
                client.addZippedExplorer(resultsFile);
            }
            if (!cprot.getRemoteFile(reportFile)) {
                throw new ProtocolException(null);
            }
            client.addServerExitCode(publicName, cprot.readInt());
            client.addGenDate(publicName, cprot.readString());
        } catch (IOException ioex) {
            throw new ProtocolException(ioex.getMessage());
        }
        logger.trace("SessionV1.runClient() -- EXIT -- " + publicName);
    } /* runClient() */

    // send the settings of later versions
    protected void sendArgs(ClientProtocol cprot) throws IOException {
    } /* sendArgs() */

} /* SessionV1 */
