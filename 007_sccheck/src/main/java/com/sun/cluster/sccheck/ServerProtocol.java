package com.sun.cluster.sccheck;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Socket;

/**
 * The <code>ServerProtocol</code> class.
 * Handle protocol exchanges between <code>Server*</code>
 * and <code>Client*</code> objects
 *
 */
public class ServerProtocol extends Protocol {
    private Server parent;
    private Logger logger = Logger.getLogger();

    //
    // Constructor 
    //
    public ServerProtocol(Server parent, Socket s) throws ProtocolException {

        socket = s;
        setSocketStreams(s);
        this.parent = parent;
        logger.trace("ServerProtocol() made sprot" + getID());

    } /* ServerProtocol() */

    //
    // Accept the version number from client and
    // send server version number.
    // Return the version number we will use -- either
    // parameter or from client; use lowest value
    //
    public int getCommonVersion(int ver) throws ProtocolException {
        int cVer;

        try {
            // Get the version from the client
            cVer = readInt();

            // Send this side's version to the client
            sendInt(ver);
        } catch (IOException ioex) {
            logger.error("ServerProtocol(): getCommonVersion " +
                "IOException" + ioex.getMessage());
            throw(new ProtocolException(ioex.getMessage()));
        }

        // Set up the common version we will be using
        int common_ver;
        if (ver < cVer)
            common_ver = ver;
        else
            common_ver = cVer;

        logger.trace("ServerProtocol.getCommonVersion(): " + common_ver);

        return(common_ver);
    } /* getCommonVersion() */

    //
    // A general-purpose file-transfer routine
    //
    public void sendFile(String fn) throws ProtocolException {
        logger.trace("ServerProtocol.sendFile() -- ENTER -- " +
            "sprot" + getID() + "  " + fn);

        try {
            sendExecExitOK();

            FileInputStream fis = new FileInputStream(fn);
            BufferedInputStream fin = new BufferedInputStream(fis);
            try {

            // Get the length of the file
            long fsize = (new File(fn)).length();
            long fremain = fsize;
            long tot = 0;
            int nrd = 0;

            sendLong(fsize);        // file size

            logger.info("ServerProtocol.sendFile() fsize: " + fsize);

        //  read it
            while (tot < fsize) {
                nrd = fin.read(buffer);
                if (nrd == -1) {
                    String localizedMsg = I18n.getLocalized(
                        "UnexpectedEOF.OnFileRead");
                    logger.error("ServerProtocol.sendFile() " +
                        "unexpected EOF on file read.");
                    throw(new ProtocolException(localizedMsg));
                } else {
                    dOut.write(buffer, 0, nrd);
                    dOut.flush();
                    tot += nrd;
                    fremain -= nrd;
                }
            }

            dOut.flush();
            } finally {
                fin.close();
            }
            
        } catch (FileNotFoundException fnfe) {
            logger.error("ServerProtocol.sendFile() " +
                "FileNotFoundException: " + fnfe.getMessage());
            throw(new ProtocolException(fnfe.getMessage()));

        } catch (IOException iox) {
            logger.error("ServerProtocol.sendFile() " +
                "in IOException: " + iox.getMessage());
            throw(new ProtocolException(iox.getMessage()));
        }

        logger.trace("ServerProtocol.sendFile() --EXIT-- ");

    } /* sendFile() */

     // Write progress messages to client
     // Also write a verbosity level
    public void sendProgress(int verbosity, String msg) throws IOException {
        sendCode(1);
        sendCode(verbosity);
        sendString(msg);
        
        logger.info("ServerProtocol.sendProgress(v level: " + verbosity + ") " +
            "msg: " + msg);
    } /* sendProgress() */

     // Write progress messages to client
     // Hardcoded default verbosity
    public void sendProgress(String msg) throws IOException {
        sendProgress(2, msg);
    } /* sendProgress() */

    // Send a 'permission OK' to the client
    public void sendPermOK() throws IOException {

        logger.info("ServerProtocol.sendPermOK()");

        sendBoolean(true);
    } /* sendPermOK() */

    // Send a 'session busy' to the client
    public void sendErrBusy() throws IOException {
        sendBoolean(false);
    } /* sendErrBusy() */

    // Send a 'permission not permitted' to the client
    public void sendErrPerm(String errmsg) throws IOException {
        sendBoolean(false);
        sendString(errmsg);
    } /* sendErrPerm() */

    // Send a 'exec exit OK' to the client
    public void sendExecExitOK() throws IOException {
        sendInt(2);
    } /* sendExecExitOK() */

    // Send a 'exec runtime error' to the client
    public void sendExecErrRun(String error) throws IOException {
        sendInt(3);
        sendString(error);
    } /* sendExecErrRun() */

    // Send a 'exec error exit' to the client
    public void sendExecErrExit() throws IOException {
        sendInt(4); 
    } /* sendExecErrExit() */

    // Pull the authorization string off the network
    // and set it 
    public void readAuthStr() throws IOException {
        String authstr = readString();

        logger.info("ServerProtocol.readAuthStr()");

        parent.setAuth(authstr);
    } /* readAuthStr() */

    // Copy the locale string back from the client
    public void readLocale() throws IOException {
        String lang = readString();
        logger.info("ServerProtocol.readLocale() lang >" + lang + "<");
        parent.setLocaleLang(lang);

        String country = readString();
        logger.info("ServerProtocol.readLocale() country >" + country + "<");
        parent.setLocaleCountry(country);

        String variant = readString();
        logger.info("ServerProtocol.readLocale() variant >" + variant + "<");
        parent.setLocaleVariant(variant);
    } /* readLocale() */
} /* ServerProtocol class */
