package com.sun.cluster.sccheck;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * The <code>Protocol</code> class: the primitives of the wire protocol
 * between client and server. Codes and ints are both sent as 4-byte ints,
 * so readCode() reads what sendCode() and sendInt() write; strings are
 * sent in modified UTF-8 with a length prefix. Every send is flushed.
 */
public abstract class Protocol {

    protected static final int BUFFSIZE = 8192;

    private static int lastID = 0;

    private int id;

    protected Socket socket = null;
    protected InputStream bIn = null;     // buffered socket input
    protected DataInputStream dIn = null; // reads from bIn
    protected DataOutputStream dOut = null;
    protected byte[] buffer = new byte[BUFFSIZE];

    protected Protocol() {
        synchronized (Protocol.class) {
            id = ++lastID;
        }
    } /* Protocol() */

    // number of this protocol object, for logs
    public int getID() {
        return id;
    } /* getID() */

    // Wrap the socket's streams
    public void setSocketStreams(Socket s) throws ProtocolException {
        try {
            bIn = new BufferedInputStream(s.getInputStream());
            dIn = new DataInputStream(bIn);
            dOut = new DataOutputStream(
                new BufferedOutputStream(s.getOutputStream()));
        } catch (IOException ioex) {
            throw new ProtocolException(ioex.getMessage());
        }
    } /* setSocketStreams() */

    public int readInt() throws IOException {
        return dIn.readInt();
    }

    public void sendInt(int i) throws IOException {
        dOut.writeInt(i);
        dOut.flush();
    }

    public void sendLong(long l) throws IOException {
        dOut.writeLong(l);
        dOut.flush();
    }

    public void sendCode(int code) throws IOException {
        sendInt(code);
    }

    public int readCode() throws IOException {
        return readInt();
    }

    public void sendString(String s) throws IOException {
        dOut.writeUTF(s);
        dOut.flush();
    }

    public String readString() throws IOException {
        return dIn.readUTF();
    }

    public void sendBoolean(boolean b) throws IOException {
        dOut.writeBoolean(b);
        dOut.flush();
    }

    public boolean readBoolean() throws IOException {
        return dIn.readBoolean();
    }

} /* Protocol */
