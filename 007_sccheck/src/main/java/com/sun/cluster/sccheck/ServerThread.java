/*
 * Runs one check session on its own thread and sends that session's progress and error messages to
 * every client connection registered with it. The vector of ServerProtocol objects is the shared
 * state. The constructor registers the first client, and the server adds clients that join while
 * run() is still working. run() passes this object as the ProgressListener to the versioned
 * Session. Each send failure drops only that one client. When the session finishes or fails, run()
 * ends the whole server process.
 */
package com.sun.cluster.sccheck;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * The SCCHECK server thread.
 */
public class ServerThread extends Thread implements ProgressListener,
    Globals {

    private Server server = null;
    /**
     * Holds the connections that receive output, in the order they were added; a connection is
     * removed as soon as a send to it throws IOException.
     */
    private Vector serverProts = null;
    private Session session = null;
    private int version = 0;
    private Logger logger = Logger.getLogger();

    //
    // Constructor for the ServerThread.
    // Set up our reference to the server
    // object and set our session version.
    //
    public ServerThread(Server server, Session session, int ver,
      ServerProtocol sprot) {

        logger.trace("ServerThread() -- ENTER -- ");

        this.server = server;
        this.version = ver;
        this.session = session;
        serverProts = new Vector();

        // The starting client is registered before start() is called, so it is already in the list
        // when the session posts its first message.
        addServerProtocol(sprot);

        logger.trace("ServerThread() -- EXIT -- ");

    } /* ServerThread() */

    /**
     * Called once from the constructor and again by the server for each client that joins a busy
     * session; duplicates are not checked, so a connection added twice gets every message twice.
     */
    public void addServerProtocol(ServerProtocol sprot) {
        logger.info("ServerThread.addServerProtocol() " +
            "adding sprot" + sprot.getID());
        serverProts.addElement(sprot);
    } /* addServerProtocol() */

    //
    // Run the Session, then exit the server
    //
    public void run() {
        logger.trace("ServerThread.run() -- ENTER -- ");

        try {
            // Run the work session
            logger.info("ServerThread.run() running " +
                "SessionV" + version); 

            // Versions 1 and 2 both run through runServer(); any other value becomes an
            // SCException, which the catch below turns into an error sent to every client.
            switch (version) {
                case 1:
                case 2:
                    session.runServer(this);
                    break;
                default:
                    String s = "Unsupported Session version: " +
                        version;
                    logger.error("ServerThread.run(): " +
                        "run: " + s);
                    String localizedMsg = I18n.getLocalized(
                        "unsupportedSessionVersion",
                        new Object[]{ new String("" + version) } );
                    throw new SCException(localizedMsg);
            }
        } catch (ProtocolException pex) {
            logger.error("ServerThread.run() " +
                "ProtocolException: " + pex.getMessage());
            postErrMsg(pex.getMessage());

        } catch (WrapperException wex) {
            logger.error("ServerThread.run() " +
                "WrapperException: " + wex.getMessage());
            postErrMsg(wex.getMessage());

        } catch (SCException scex) {
            logger.error("ServerThread.run() " +
                "SCException: " + scex.getMessage());
            postErrMsg(scex.getMessage());
        }

        // This is reached both after a normal return and after any of the three caught exceptions,
        // so one finished session always ends the server process.
        logger.trace("ServerThread.run() calling server.serverExit()");
        server.serverExit();
    } /* run() */

    // Receive progress messages and forward them
    // to our Clients -- with the same verbosity level they came with
    public void postProgress(int verbosity, String msg) {
        logger.trace("SccheckServerThread.postProgress(): " + msg);
        // The verbosity level is passed through unchanged, so each client gets the level the
        // session chose, for example 2 for the one-argument sendProgress.
        sendProgress(verbosity, msg);
    } /* postProgress() */

    // On an exception during run(), convey that exception
    // message to the Client
    public void postErrMsg(String msg) {
        logger.trace("SccheckServerThread.postErrMsg(): " + msg);
        sendError(msg);
    } /* postErrMsg() */

    private void sendProgress(int verbosity, String msg) {
 
        logger.info("ServerThread.sendProgress(v level: " + verbosity + ") " +
            "sending msg: " + msg);

        // Iterator.remove() is used so that a failed client can be dropped during the loop without
        // breaking it; later messages then skip that client.
        Iterator i = serverProts.iterator();
        ServerProtocol sprot = null;

        while (i.hasNext()) {
            sprot = (ServerProtocol)i.next();

            logger.info("ServerThread.sendProgress() " +
                "passing msg to sprot" + sprot.getID());

            try {
                sprot.sendProgress(verbosity, msg);
            } catch (IOException ioex) {
                logger.error("SccheckServerThread.sendProgress() " +
                    "ioex: " + ioex.getMessage());

                logger.trace("SccheckServerThread.sendProgress() " +
                    "removing sprot" + sprot.getID());
                i.remove();
            }
        }
    } /* sendProgress() */

    private void sendError(String msg) {

        logger.info("ServerThread.sendError() sending msg: " + msg);

        Iterator i = serverProts.iterator();
        ServerProtocol sprot = null;

        while (i.hasNext()) {
            sprot = (ServerProtocol)i.next();

            logger.info("ServerThread.sendError() " +
                "passing msg to sprot" + sprot.getID());

            try {
                // Each client receives the runtime error code 3 and then the message text.
                sprot.sendExecErrRun(msg);
            } catch (IOException ioex) {
                logger.error("SccheckServerThread.sendError() " +
                    "ioex: " + ioex.getMessage());

                logger.trace("SccheckServerThread.sendError() " +
                    "removing sprot" + sprot.getID());
                i.remove();
            }
        }
    } /* sendError() */
} /* ServerThread class */
