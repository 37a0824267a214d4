package com.sun.cluster.sccheck;

import java.io.IOException;

/**
 * Session version 2: as version 1, and the client also sends the path of
 * the single-node rule file and the path of an explorer archive ("" for
 * none). With an archive the server checks it instead of running
 * explorer_wrapper, and sends only the report back.
 */
public class SessionV2 extends SessionV1 {

    public void initClient(Client client, ClientProtocol cprot,
        String publicName, String privateName, String resultsFile,
        String reportFile, boolean brief, int minSeverity, Object[] args) {

        initClient(client, cprot, publicName, privateName, resultsFile,
            reportFile, brief, minSeverity);
        if (args[0] != null) {
            checkListFilePath = (String)args[0];
        }
        exploArchivePath = (String)args[1];
    } /* initClient() */

    protected void sendArgs(ClientProtocol cprot) throws IOException {
        cprot.sendString(checkListFilePath);
        cprot.sendString(exploArchivePath == null ? "" : exploArchivePath);
    } /* sendArgs() */

    protected void readArgs(ServerProtocol sprot) throws IOException {
        checkListFilePath = sprot.readString();
        exploArchivePath = sprot.readString();
        if (exploArchivePath.equals("")) {
            exploArchivePath = null;
        }
        logger.info("SessionV2.readArgs() " + checkListFilePath + " " +
            exploArchivePath);
    } /* readArgs() */

} /* SessionV2 */
