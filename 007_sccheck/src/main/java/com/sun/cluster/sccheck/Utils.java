package com.sun.cluster.sccheck;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Static helpers of the sccheck client and server.
 */
public class Utils {

    /**
     * Runs argv and returns the first line of its standard output ("" if
     * none). An exit code other than 0, or a program that cannot be run,
     * throws WrapperException.
     */
    public static String runCmdOneString(String[] argv)
        throws WrapperException {

        String line = null;
        try {
            ProcessBuilder pb = new ProcessBuilder(argv);
            pb.redirectError(ProcessBuilder.Redirect.DISCARD);
            Process p = pb.start();
            p.getOutputStream().close();
            BufferedReader br = new BufferedReader(
                new InputStreamReader(p.getInputStream()));
            line = br.readLine();
            while (br.readLine() != null) {
                // the rest is not wanted
            }
            int retval = p.waitFor();
            if (retval != 0) {
                throw new WrapperException(dumpStringArray(argv) +
                    ": exit code " + retval);
            }
        } catch (IOException ioex) {
            throw new WrapperException(ioex.getMessage());
        } catch (InterruptedException iex) {
            throw new WrapperException(iex.getMessage());
        }
        if (line == null) {
            line = "";
        }
        return line;
    } /* runCmdOneString() */

    /**
     * printable form of an array, for logs: "[a, b]"
     */
    public static String dumpStringArray(String[] sa) {
        if (sa == null) {
            return "null";
        }
        StringBuffer sb = new StringBuffer("[");
        for (int i = 0; i < sa.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(sa[i]);
        }
        return sb.append("]").toString();
    } /* dumpStringArray() */

    /**
     * the IPv4 address as an int, first byte highest
     */
    public static int inetAddressToInt(InetAddress ia) {
        int val = 0;
        byte[] bytes = ia.getAddress();
        for (int i = 0; i < bytes.length; i++) {
            val = (val << 8) | (bytes[i] & 0xff);
        }
        return val;
    } /* inetAddressToInt() */

    /**
     * "a.b.c.d" as an int, in the byte order of inetAddressToInt()
     */
    public static int dottedQuadToInt(String quad) {
        int val = 0;
        StringTokenizer st = new StringTokenizer(quad, ".");
        while (st.hasMoreTokens()) {
            val = (val << 8) | (Integer.parseInt(st.nextToken()) & 0xff);
        }
        return val;
    } /* dottedQuadToInt() */

    /**
     * true if s is not yet in v
     */
    public static boolean stringIsUnique(Vector v, String s) {
        return !v.contains(s);
    } /* stringIsUnique() */

} /* Utils */
