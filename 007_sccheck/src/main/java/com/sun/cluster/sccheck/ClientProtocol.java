package com.sun.cluster.sccheck;

import com.sun.cluster.cfgchk.utils.CfgchkProperties;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 *  Client-side network protocol, for sccheck tools.  This is a separate
 *  client-side layer on top of Protocol.
 */

public class ClientProtocol extends Protocol implements Globals {

    private ProgressListener progresslistener = null;
    private Client parent = null;
    private String resultsFile = null;
    private String serverPublicName = null;

    private Logger logger = Logger.getLogger();
    private CfgchkProperties props = CfgchkProperties.getCfgchkProperties();

    /**
     *  constructor
     */
    public ClientProtocol(ProgressListener c, Client p,
      String s, String privateName, String myHostname) throws ProtocolException {

	// Stays 0 until a server-port connection is made; both the retry loop and the final give-up
	// check test it.
	int connected = 0; // done when true or max retries exhausted

	int inetPort = CfgchkProperties.intFromProps("INET_PORT",
	    7123, props);
	logger.info("ClientProtocol() inetPort: " + inetPort);
	int serverPort = CfgchkProperties.intFromProps("SERVER_PORT",
	    7124, props);
	logger.info("ClientProtocol() serverPort: " + serverPort);

	progresslistener = c;
	parent = p;
	serverPublicName = s;

	// first, try to contact the receiver via inetd
	try {
	    logger.trace("ClientProtocol() contacting " +
		privateName + " on inetd port " + inetPort);
	    // A failure on the inetd port ends construction at once; only the server-port connection
	    // below is retried.
	    socket = new Socket(privateName, inetPort);
	    Thread.yield();
	} catch (UnknownHostException uhe) {
	    // UnknownHostException is a subclass of IOException, so this catch must stay before the
	    // IOException one.
	    logger.error("ClientProtocol(): UnknownHostException " +
		s + ": " + uhe.getMessage());
	    String lmsg0 = I18n.getLocalized("unknownHost",
		new Object[]{uhe.getMessage()});
	    throw new ProtocolException(lmsg0);
	} catch (IOException ioe) {
	    logger.error("ClientProtocol(): IOException " +
		s + ": " + ioe.getMessage());
	    throw new ProtocolException(ioe.getMessage());
	}

	// The following block tries to connect back to the server on
	// the other side of the cluster.  This is done by looping and
	// sleeping until the server starts up.

	// try to reserve a port on the client side to handshake with
	// the server
	int attempts = 0;
	int waitCount = 
	    CfgchkProperties.intFromProps("CLIENT_WAIT_COUNT",
	    15, props);
	int waitInterval = 
	    CfgchkProperties.intFromProps("CLIENT_WAIT_INTERVAL",
	    1000, props);

	// At most waitCount attempts, sleeping waitInterval ms after each failure; with the defaults
	// that is 15 tries one second apart.
	while (connected == 0 && attempts++ < waitCount) {
	    try {
		socket = null;

		logger.trace("ClientProtocol() contacting " + privateName +
		    " on server port " + serverPort);

		// try to reserve an outgoing port on the client side,
		// counting down from 1023
		boolean gotReservedPort = false;
		// Local ports are tried from 1023 downward. Any IOException, a refused connection
		// included, moves one port lower, and going below 513 hands an IOException to the outer
		// retry loop.
		int outgoingPort = 1023;
		InetAddress myIA = InetAddress.getByName(myHostname);
		logger.info("ClientProtocol() myIA: " + myIA);
		while (!gotReservedPort) {
		    try {
			logger.trace("ClientProtocol() attempting" +
			    " outgoing port: " + outgoingPort);
			socket = new Socket(privateName, serverPort, myIA,
			    outgoingPort);
			gotReservedPort = true;
		    } catch (UnknownHostException uhex) {
			// Must precede the IOException catch, its superclass; an unknown host ends
			// construction instead of being retried.
			logger.error("ClientProtocol(): UnknownHostException2 " +
			    s + ": " + uhex.getMessage());
			throw new ProtocolException(uhex.getMessage());
		    } catch (IOException ioex) {
			logger.error("ClientProtocol() in IOException ioex1: " +
			    ioex.getMessage());
			outgoingPort--;
			if (outgoingPort < 513) {
			    logger.error("ClientProtocol() reserved " +
				"outgoingPort not found");
			    throw new IOException(ioex.getMessage());
			}
		    }
		}

		connected = 1;
		logger.trace("ClientProtocol() connected on outgoing port: " +
		    outgoingPort + " in retry loop " + attempts);
		setSocketStreams(socket);

	    } catch (IOException ioex) {
		logger.error("ClientProtocol() in IOException ioex2: " +
		    ioex.getMessage());
		logger.error(
		    "ClientProtocol() incrementing wait-for-server loop");
		String lmsg0 = I18n.getLocalized("waitingForServerStart",
		    new Object[]{serverPublicName});
		try {
		    // An interrupt only cuts the wait short; the retry loop carries on.
		    Thread.sleep(waitInterval);
		} catch (InterruptedException iex) {
		}
		// No node prefix here because the localized message already names serverPublicName.
		postProgress(2, lmsg0, false);
	    }
	}
	if (connected == 0) {
	    logger.trace("ClientProtocol(): giving up on " + serverPublicName);
	    String lmsg0 = I18n.getLocalized("unableToContactServer",
		new Object[]{serverPublicName});
	    throw new ProtocolException(lmsg0);
	}
    } // constructor


    /**
     *  receive the correct session version from the server, but first
     *  indicate the client's preferred session version.
     */
    public int getCommonVersion(int clientPreferredSessionVersion)
      throws ProtocolException {

	int serverSessionVersion = 0;

	try {
	    // The client sends its version first and then blocks for the server's, so the server must
	    // read before it writes.
	    sendInt(clientPreferredSessionVersion);
	    serverSessionVersion = readInt();
	} catch (java.io.IOException ie) {
	    logger.error("ClientProtocol(): getCommonVersion IOException" +
		ie.getMessage());
	    throw new ProtocolException(ie.getMessage());
	}

	// the common version is the lower of the two
	if (clientPreferredSessionVersion < serverSessionVersion) {
	    // The result is the lower of the two: client 2 with server 1 gives 1, and client 2 with
	    // server 3 gives 2.
	    serverSessionVersion = clientPreferredSessionVersion;
	}
	return(serverSessionVersion);
    }


    /**
     *
     * precondition: should be positioned at the start of a file
     *
     * postcondition: received file and saved locally under
     * localFilename
     */
    public boolean
      getRemoteFile(String localFilename) throws ProtocolException {

	boolean retval = true;
	boolean done = false;

	try {
	    while (!done) {
		// Codes 1 and 3 carry messages and keep the loop going. Code 2 ends it with the file saved
		// and true. Code 4 or any unknown code ends it with false and no file written.
		switch (readCode()) {
		    case 1: // progress message
			// Java evaluates arguments left to right, so the severity code is read before the
			// message text, matching the order on the wire.
			postProgress(readCode(), readString());
			break;
		    case 2: // file follows
			receiveFile(localFilename);
			retval = true;
			done = true;
			break;
		    case 3: // error message
			postErrMsg(readString());
			break;
		    case 4:
			retval = false;
			done = true;
			break;
		    default:
			retval = false;
			done = true;
			break;
		} // switch
	    } // while
	} catch (IOException ioe) {
	    throw new ProtocolException(ioe.getMessage());
	}
	return(retval);
    }

    /**
     *  send language, country and variant of the client's locale
     */
    public void sendLocale() throws IOException {

	String tmp = null;

	// A null part is sent as an empty string, so the server always reads exactly three strings:
	// language, country, variant.
	tmp = parent.getLocaleLang();
	if (tmp == null) {
	    tmp = "";
	}
	sendString(tmp);

	tmp = parent.getLocaleCountry();
	if (tmp == null) {
	    tmp = "";
	}
	sendString(tmp);

	tmp = parent.getLocaleVariant();
	if (tmp == null) {
	    tmp = "";
	}
	sendString(tmp);
    } // sendLocale()

    /**
     *  send the client's authentication string
     */
    public void sendAuth() throws IOException {

	// A null auth is sent as an empty string, so the server always has one string to read.
	String tmp = parent.getAuth();
	if (tmp == null) {
	    tmp = "";
	}
	sendString(tmp);
    } // sendAuth()

    /**
     *
     * precondition: the server has just sent a
     * boolean, indicating whether or not client has permission
     * to access this authentication domain.
     */
    public boolean getPermission() throws IOException {
	return(readBoolean());
    } // getPermission()


    // private methods

    private void postProgress(int severity,
      String messageString, boolean prefixNodename) {

	String lmsg0 = messageString;

	if (prefixNodename) {
	    // For example, server "n1" and message "done" give "n1: done".
	    lmsg0 = serverPublicName + ": " + messageString;
	}
	progresslistener.postProgress(severity, lmsg0);
    }

    private void postProgress(int severity, String messageString) {
	postProgress(severity, messageString, true);
    }

    private void postErrMsg(String messageString) {

	String lmsg0 = "";
	lmsg0 = I18n.getLocalized("postErrMsgFormat",
	    new Object[]{serverPublicName, messageString});
	progresslistener.postErrMsg(lmsg0);
    }


    /**
     *  receive a file from the server and save it as localFilename
     */
    private void receiveFile(String localFilename) throws ProtocolException {

	FileOutputStream fos = null;
	BufferedOutputStream bos = null;

	long remaining = 0;
	boolean complete = false;

	try {
	    fos = new FileOutputStream(localFilename);
	    bos = new BufferedOutputStream(fos);
	    // The format is an 8-byte length followed by exactly that many bytes, read at most
	    // BUFFSIZE at a time; a length of 0 or less yields an empty file.
	    remaining = dIn.readLong();
	    while (remaining > 0) {
		long tmp = remaining;
		if (tmp > BUFFSIZE) {
		    tmp = BUFFSIZE;
		}
		int nread = bIn.read(buffer, 0, (int)tmp);
		// A read of 0 or -1 while bytes remain means the stream ended before the announced length.
		if (nread <= 0) {
		    logger.error("ClientProtocol.receiveFile() expected " + tmp +
			"; got " + nread + " bytes: breaking");
		    String lmsg0 = I18n.getLocalized("UnexpectedEOF.OnFileRx");
		    throw new ProtocolException(lmsg0);
		}
		remaining -= nread;
		bos.write(buffer, 0, nread);
	    }
	    // Closing the buffered stream flushes its last bytes to the file.
	    bos.close();
	    complete = true;
	} catch (java.net.UnknownHostException ex) {
	    logger.error("ClientProtocol.receiveFile() in UnknownHostException: " +
		ex.getMessage());
	    throw new ProtocolException(ex.getMessage());
	} catch (IOException ex) {
	    logger.error("ClientProtocol.receiveFile() in IOException: " +
		ex.getMessage());
	    throw new ProtocolException(ex.getMessage());
	} finally {
	    if (!complete && fos != null) {
		closeQuietly(bos);
		closeQuietly(fos);
		new File(localFilename).delete();
	    }
	}
    } // receiveFile()

    private void closeQuietly(java.io.OutputStream os) {
	if (os != null) {
	    try {
		os.close();
	    } catch (IOException ignored) {
	    }
	}
    }
}
