package com.sun.cluster.sccheck;

import java.io.IOException;

/**
 * A session between one server and its clients, made by SessionFactory
 * for the version both sides speak. The server side reads each client's
 * settings, collects this node's explorer results, runs the single-node
 * checks and sends the explorer tarball, the report, the highest
 * severity and the generation date of the results to every client of
 * the session. The client side sends its settings and receives these.
 */
public interface Session {

    /**
     * read the client's locale, authentication string and settings
     */
    void initServer(Server server, ServerProtocol sprot,
        boolean inClusterMode) throws IOException;

    /**
     * add the client of sprot to the session in progress
     */
    void joinSession(ServerProtocol sprot);

    void runServer(ProgressListener listener)
        throws ProtocolException, WrapperException, SCException;

    void initClient(Client client, ClientProtocol cprot,
        String publicName, String privateName, String resultsFile,
        String reportFile, boolean brief, int minSeverity);

    /**
     * args: {single-node rule file path, explorer archive path or null}
     */
    void initClient(Client client, ClientProtocol cprot,
        String publicName, String privateName, String resultsFile,
        String reportFile, boolean brief, int minSeverity, Object[] args);

    void runClient(ProgressListener listener)
        throws ProtocolException, SCException;

} // Session
