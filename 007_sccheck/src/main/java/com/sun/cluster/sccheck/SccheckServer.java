package com.sun.cluster.sccheck;

import com.sun.cluster.cfgchk.utils.CfgchkProperties;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The <code>SccheckServer</code> class accepts socket connection requests
 * and spins off a <code>ServerThread</code> to execute the request.
 *
 */
public class SccheckServer implements Server, Globals {

    private static boolean busy = false;
    private String localeLang = null;
    private String localeCountry = null;
    private String localeVariant = null;
    private String auth = null;
    private String explorerVer = null;
    private ServerProtocol sprot = null;

    private String privateSubnet = "";
    private String privateNetMask = "";
    private String clustername = "";
    private boolean inClusterMode = false;

    private Session sessionInProgress = null;
    private ServerThread serverThread = null;
    private Logger logger = null;
    private CfgchkProperties props = null;
    

    //
    // Run the sccheck server
    //
    public SccheckServer(String argv[]) {
        boolean doLogging;

        try {
            props = CfgchkProperties.getCfgchkProperties("/etc/default/sccheck");
        } catch (IOException ioex) {
            // soldier on without the properties file
        }

        // Logger will accept 'true' or 'false' --
        // anything else will evaluate to 'true'
        doLogging = CfgchkProperties.booleanFromProps(
            "LOGGING", true, props);

        logger = new Logger("/var/cluster/logs/sccheck/server.log", doLogging);
        logger.trace("SccheckServer() -- ENTER -- ");

        if (!doLogging) {
            System.setProperty("ke.server.log", "/dev/null");
        }

        // Log the incoming args
        for (int i = 0; i < argv.length; i++) {
            logger.info("SccheckServer(): " + argv[i]);
        }

        // Check all the defines we need to run
        try {
            checkRequiredDefines();
        } catch (SCException scex) {
            logger.toSyslog("daemon.error", "sccheckd",
                scex.getMessage());
            serverExit();
        }

        mainServer();
    } /* SccheckServer() */

    //
    // Wait for a server socket connection and kick off
    // a server thread when a client connects
    //
    private void mainServer() {
        ServerSocket ss = null;
        Socket s = null;
        int SERVER_PORT = 0;
        sprot = null;

        SERVER_PORT = CfgchkProperties.intFromProps(
            "SERVER_PORT", 7124, props);

        try {
            logger.info("**  SccheckServer.mainServer() making " +
                "ServerSocket on port " + SERVER_PORT);

            ss = new ServerSocket(SERVER_PORT);
        } catch (IOException ioex1) {
            logger.error("SccheckServer.mainServer() in IOException " +
                "ioex1: " + ioex1.getMessage());
            logger.toSyslog("daemon.error", "sccheckd",
                "sccheckd" + ": " +
                "Unable to create  ServerSocket; exiting.");
            serverExit();
        }

        while (true) {
            InetAddress localAddr = null;
            int remotePort = 0;
            Session session = null;

            logger.trace("--------------------------------");
            logger.trace(" ***  " +
                "SccheckServer.mainServer() waiting...");

            try {
                // Wait for a connection to accept
                s = ss.accept();

                logger.trace(" **   " +
                    "SccheckServer.mainServer() have a client...");
                logger.trace("");

                // Do version checking and return the version we negotiated
                logger.trace("SccheckServer.mainServer() " +
                    "about to make SProt");
                sprot = new ServerProtocol(this, s);
                int ver = sprot.getCommonVersion(2);

                logger.info("SccheckServer.mainServer() " +
                    "common version: " + ver);

                // Got the version; get the appropriate Session module
                session = SessionFactory.getSession(ver);

                logger.info("SccheckServer.mainServer() made " +
                    "session: com.sun.cluster.sccheck.SessionV" + ver);

                logger.trace("SccheckServer.mainServer() " +
                    "initializing SessionV" + ver);
                switch (ver) {
                    case 1:
                    case 2:
                        session.initServer(this, sprot, inClusterMode);
                        break;
                    default:
                        String message =
                            "sccheckd" + ": " +
                            "Unsupported Session version: " + ver;

                        logger.toSyslog("daemon.error", "sccheckd",
                            message);
                        conditionalServerExit();
                }
                logger.trace("SccheckServer.mainServer() did " +
                    "session.initServer() ");

                // Get info about the client socket connection we are about
                // to use
                localAddr = getLocalAddr(s);
                remotePort = getRemotePort(s);

                // Opening salvo to client: validate the request and save data
                // for later if this will be a new session

                logger.trace("SccheckServer.mainServer() " +
                    "validating request for session");

                Locale userLocale = new Locale(localeLang, localeCountry,
                    localeVariant);
                if (!isBusy()) {
                    Locale.setDefault(userLocale);
                }

                logger.info("SccheckServer.mainServer() set userLocale: " +
                    userLocale.getDisplayName()); 

                try {
                    testPermission(auth, privateSubnet, privateNetMask,
                        localAddr, remotePort);
                    testExplorerVer();
                } catch (SCException pex1) {

                    // FAILED AUTHENTICATION

                    logger.error("SccheckServer.mainServer() " +
                        "permission red light: " +
                        "ProtocolException pex1: " + pex1.getMessage());
                    sprot.sendErrPerm(pex1.getMessage());
                    conditionalServerExit();
                    continue;
                }

                // SUCCESSFUL AUTHENTICATION

                logger.trace("SccheckServer.mainServer() " +
                    "permission green light; sending permOK");

                // Send permOK
                sprot.sendPermOK();

                // Done with the coarse permission checking; see if this is
                // a new session or a joined session

                if (isBusy()) {
                    // Make the connection and get the caller
                    // on his way
                    logger.trace("SccheckServer.mainServer() joining " +
                        "session in progress");
                    sessionInProgress.joinSession(sprot);
                    
                    // Register client protocol with the running server thread
                    serverThread.addServerProtocol(sprot);
                    continue;
                } else {

                    // Set busy and carry on to do work
                    setBusy(true);
                    logger.trace("SccheckServer.mainServer() " +
                        "starting new session");

                    sessionInProgress = session;
                    startService(session, ver, sprot);
                }

            } catch (IOException ioex2) {
                logger.error("SccheckServer.mainServer() in " +
                    "IOException ioex2: " + ioex2.getMessage());

                logger.toSyslog("daemon.error", "sccheckd",
                    "sccheckd" + ": " +
                    "Unable to accept socket connection: exiting.");

                conditionalServerExit();

            } catch (ProtocolException pex) {
                logger.error("SccheckServer.mainServer() in " +
                    "ProtocolException pex: " + pex.getMessage());

                logger.toSyslog("daemon.error", "sccheckd",
                    "sccheckd" + ": " + "Session init failed (pex).");

                conditionalServerExit();

            } catch (SCException scex) {
                logger.error("SccheckServer.mainServer() in " +
                    "SCException scex: " + scex.getMessage());

                logger.toSyslog("daemon.error", "sccheckd",
                    "sccheckd" + ": " + "Session init failed (scex).");

                conditionalServerExit();
            }
        } // while()
    } // mainServer()

    //
    // Create and start a ServerThread to
    // do the server work
    //
    private void startService(Session session, int ver,
        ServerProtocol sprot) {
        logger.trace("SccheckServer.startService() -- ENTER-- ");

        // Make and start a ServerThread worker thread
        // that will do the work
        serverThread = new ServerThread(this, session, ver, sprot);
        serverThread.start();

        logger.trace("SccheckServer.startService() -- EXIT-- ");
    }


    //
    // Check that we have the 'defines' we need to run;
    // if any are missing, throw SCException
    //
    private void checkRequiredDefines() throws SCException {
        String localizedMsg = null;
        String missingDefines = null;

        // 'Required defines' vector
        Vector requiredDefines = new Vector();

        requiredDefines.addElement("sccheck.clustermode");
        requiredDefines.addElement("sccheck.clustername");
        requiredDefines.addElement("sccheck.privatenet");
        requiredDefines.addElement("sccheck.privatenetmask");
        requiredDefines.addElement("sccheck.explorerVer");
        requiredDefines.addElement("ke.server.log");
        requiredDefines.addElement("ke.server.xsldir");

        Enumeration e = requiredDefines.elements();

        while (e.hasMoreElements()) {
            String property = (String)e.nextElement();
            String value = System.getProperty(property);

            if ((value == null) || (value.length() == 0)) {
                if (missingDefines == null) {
                    missingDefines = property;
                } else {
                    missingDefines = missingDefines + " " + property;
                }
            }
        }

        if (missingDefines != null) {
            Object args[] = { missingDefines };

            localizedMsg = I18n.getLocalized("requiredDefinesMissing", args);
            throw new SCException(localizedMsg);
        }

        clustername = System.getProperty("sccheck.clustername"); 
        privateSubnet = System.getProperty("sccheck.privatenet");
        privateNetMask = System.getProperty("sccheck.privatenetmask");
        inClusterMode = Boolean.getBoolean("sccheck.clustermode");

        // Log cluster mode;
        logger.info("SccheckServer.checkRequiredDefines() " +
            "inClusterMode: " + inClusterMode);

        explorerVer = System.getProperty("sccheck.explorerVer");

        logger.info("SccheckServer.checkRequiredDefines() " +
            "explorerVer: " + explorerVer);

    } // checkRequiredDefines()

    // Set the locale lang
    public void setLocaleLang(String lang) {
        localeLang = lang;
    } /* setLocaleLang() */

    // Set the locale country
    public void setLocaleCountry(String country) {
        localeCountry = country;
    } /* setLocaleCountry() */

    // Set the locale variant
    public void setLocaleVariant(String variant) {
        localeVariant = variant;
    } /* setLocaleVariant() */
 
    // Set auth string
    public void setAuth(String a) {
        auth = a;
    } /* setAuth() */

    // Set busy status
    public void setBusy(boolean flag) {
        logger.info(" ***  SccheckServer.setBusy(): " + flag);
        busy = flag;
    } /* setBusy() */

    // Exit if we are not busy
    //
    private void conditionalServerExit() {
        if (!isBusy()) {
            serverExit();
        }
    } /* conditionalServerExit() */

    // Do the logfile close and System.exit()
    public void serverExit() {
        logger.trace(" ***  SccheckServer.serverExit()");
        logger.close();
        System.exit(0);
    } /* serverExit() */

    // Test permission for connection
    // Authentication String, private subnet address
    // private netmask, local address, and client port
    //
    private void testPermission(String auth, String privateSubnet,
        String privateNetMask, InetAddress localAddr, int remotePort)
        throws SCException {
        String localizedMsg = null;

        logger.trace("SccheckServer.testPermission() -- ENTER -- ");

        if (processAuthStr(auth) == false) {

            // AUTHENTICATION FAILURE  //

            logger.error("SccheckServer.testPermission() " +
                "authentication failure");
            localizedMsg = I18n.getLocalized("authenticationFailure");
            throw new SCException(localizedMsg);
        }

        logger.info("SccheckServer.testPermission() " +
            "authentication succeeded");

        if (isRemotePortOK(remotePort) == false) {

            // TEST REMOTE PORT FAILURE  //

            logger.error("SccheckServer.testPermission() " +
                "not 'root port' from client");
            localizedMsg = I18n.getLocalized("mustConnectViaPrivilegedPort");
            throw new SCException(localizedMsg);
        }

        logger.info("SccheckServer.testPermission() " +
            "remote port is privileged");

        if (isNetAddressOK(privateSubnet, privateNetMask, localAddr) == false) {

            // TEST INCOMING ADDRESS FAILURE  //

            logger.error("SccheckServer.testPermission() " +
                "not private net and not localhost");

            localizedMsg = I18n.getLocalized(
                "mustConnectViaPrivateNetworkOrLocalhost");
            throw new SCException(localizedMsg);
        }

        logger.info("SccheckServer.testPermission() " +
            "network connection granted");

        logger.trace("SccheckServer.testPermission() -- EXIT -- ");
    } /* testPermission() */

    // Check that either the connection is coming
    // from the private network, if cluster; or
    // from localhost if non-cluster
    //
    private boolean isNetAddressOK(String privateSubnet,
        String privateNetMask, InetAddress localAddr) {

        logger.trace("SccheckServer.isNetAddressOK() -- ENTER-- ");

        boolean status = false;

        if (inClusterMode) {
            status = isPrivateNet(privateSubnet, privateNetMask, localAddr);
        } else {
            status = isLocalhost(localAddr);
        }

        logger.trace("SccheckServer.isNetAddressOK() -- EXIT-- " + status);

        return(status);
    } /* isNetAddressOK() */

    // Check the port from which the Client connected
    // to make sure it's between 513 and 1023
    //
    private boolean isRemotePortOK(int remotePort) {
        boolean status = false;
        int UNPRIVILEGED_PORT = 1023;
        int UNRESERVED_PORT = 513;

        logger.trace("SccheckServer.isRemotePortOK() -- ENTER: " +
            remotePort);

        if ((remotePort > UNPRIVILEGED_PORT) ||
            (remotePort < UNRESERVED_PORT)) {
            status = false;
        } else {
            status = true;
        }

        logger.trace("SccheckServer.isRemotePortOK() -- EXIT--: " + status);

        return status;
    } /* isRemotePortOK() */

    // Check that given address is in given subnet,
    // using given netmask
    //
    private boolean isPrivateNet(String privateSubnet,
        String privateNetMask, InetAddress localAddr) {

        boolean status = false;
        int hostVal = 0;
        int maskVal = 0;
        int privateSubnetVal = 0;
        int hostSubnet = 0;

        logger.trace("SccheckServer.isPrivateNet() -- ENTER --");

        // Debugging logging
        logger.info("SccheckServer.isPrivateNet() " +
            "privateSubnet: " + privateSubnet);

        logger.info("SccheckServer.isPrivateNet() " +
            "privateNetMask: " + privateNetMask);

        logger.info("SccheckServer.isPrivateNet() " +
            "localAddr: " + localAddr.toString());


        hostVal = Utils.inetAddressToInt(localAddr);

        logger.info("SccheckServer.isPrivateNet() " +
            "hostVal: " + hostVal);

        maskVal = Utils.dottedQuadToInt(privateNetMask);

        logger.info("SccheckServer.isPrivateNet() " +
            "maskVal: " + maskVal);

        privateSubnetVal = Utils.dottedQuadToInt(privateSubnet);

        logger.info("SccheckServer.isPrivateNet() " +
            "privateSubnetVal: " + privateSubnetVal);

        hostSubnet = hostVal & maskVal;

        logger.info("SccheckServer.isPrivateNet() " +
            "hostSubnet: " + hostSubnet);

        if (hostSubnet ==  privateSubnetVal) {
            status = true;
        }

        logger.trace("SccheckServer.isPrivateNet() " +
            "-- EXIT --: " + status);

        return(status);

    } /* isPrivateNet() */

    // Check if the connection came in on localhost
    //
    private boolean isLocalhost(InetAddress localAddr) {
        boolean status = false;

        logger.trace("SccheckServer.isLocalhost() " +
            "localAddr: " + localAddr.toString());

        if (localAddr.toString().endsWith("/127.0.0.1")) {
            status = true;
        }

        logger.trace("SccheckServer.isLocalhost(): " + status);
        return(status);
    } /* isLocalhost() */

    // Return the local InetAddress of the socket
    //
    private InetAddress getLocalAddr(Socket s) {
        InetAddress a = s.getLocalAddress();

        logger.info("SccheckServer.getLocalAddr(): " + a.toString());

        return(a);
    } /* getLocalAddr() */

    // Return the port of the client
    //
    private int getRemotePort(Socket s) {
        int p = s.getPort();

        logger.info("SccheckServer.getRemotePort(): " + p);
        return(p);
    } /* getRemotePort() */

    // Process and test the authentication string
    //
    private boolean processAuthStr(String auth) {
        boolean status = false;

        if (auth.equals("")) {
            status = true;
        } else {

            // No real authentication yet; any string is accepted
            status = true;
        }

        return(status);
    } /* processAuthStr() */

    // Throw an SCException if sccheck.explorerVer is
    // 'undetermined' or older than 3.5.1
    //
    private void testExplorerVer() throws SCException {
        String localizedMsg = null;

        logger.trace("SccheckServer.testExplorerVer() -- ENTER -- " +
            explorerVer + " vs. " + "3.5.1");

        if (explorerVer.equals("undetermined")) {
            localizedMsg = null;

            logger.error("SccheckServer.testExplorerVer() " +
                "explorer configuration file not present");

            localizedMsg = I18n.getLocalized("explorerConfigurationFailure");
            throw new SCException(localizedMsg);
        }

        StringTokenizer tempST = new StringTokenizer(explorerVer, ",");
        String explorerVerField = tempST.nextToken();

        // Now parse the version
        int[] explVerField = { 0, 0, 0 };
        StringTokenizer ev = new StringTokenizer(explorerVerField, ".");

        // Parse up to three numeric fields
        int i = 0;
        while (i < 3) {
            try {
                explVerField[i] = fieldToInt(ev.nextToken());
            } catch (NoSuchElementException nsee) {
                // no more fields; the remaining ones stay 0
                i += 1;
            }
            // advance the index
            i += 1;
        }

        // Now get the required version
        int[] reqExplVerField = { 0, 0, 0 };
        StringTokenizer rev = new StringTokenizer(
            "3.5.1", ".");

        // Parse up to three numeric fields
        i = 0;
        while (i < 3) {
            try {
                reqExplVerField[i] = fieldToInt(rev.nextToken());
            } catch (NoSuchElementException nsee) {
                // no more fields; the remaining ones stay 0
                i += 1;
            }
            // advance the index
            i += 1;
        }

        if (compareIntArrays(explVerField, reqExplVerField) < 0) {
            localizedMsg = null;

            Object args[] =
                { explorerVer, "3.5.1" };

            logger.error("SccheckServer.testExplorerVer() " +
                "explorer version too old.");

            localizedMsg = I18n.getLocalized("explorerVersionFailure", args);
            throw new SCException(localizedMsg);
        }

        logger.trace("SccheckServer.testExplorerVer() -- EXIT -- ");
    } /* testExplorerVer() */

    // Compare two array of ints
    //
    private int compareIntArrays(int[] a, int[] b) {
        int compareField = 0;

        for (int i = 0; i < 3; i++) {
            if (a[i] < b[i]) {
                compareField = -1;
                break;
            } else if (a[i] > b[i]) {
                compareField = 1;
                break;
            }
        }

        return compareField;
    } /* compareIntArrays() */

    // Convert a String representation of an an int
    // to an int; any error results in a return of 0
    private int fieldToInt(String ns) {
        int n = 0;

        try {
            n = Integer.parseInt(ns);
        } catch (NumberFormatException nfe) { // eat this
        }

        return n;
    } /* fieldToInt() */

    public boolean isBusy() {
        return busy;
    } /* isBusy() */

    public static void main(String argv[]) {
        new SccheckServer(argv);
    } /* main() */
} /* SccheckServer class */
