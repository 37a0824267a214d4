package com.sun.cluster.spm.util;

import com.iplanet.jato.RequestContext;

import java.io.IOException;
import java.net.URL;

/**
 * This is a Utility class for servlet request.
 */
public class RequestUtil {

  /**
   * Return the host name for this servlet request.
   */
    public static String getHost(RequestContext requestContext)
    {
        String host="";

        try {
            // A malformed URL throws MalformedURLException, an IOException, so the caller gets ""
            // rather than an exception.
            URL url = new URL(requestContext.getRequest().getRequestURL().toString());
            host = url.getHost();
        } catch (IOException e) {
            return "";
        }
        return host;
    }

  /**
   * Return the domain part of the host name for this servlet request.
   */
    public static String getDomain(RequestContext requestContext)
    {
        String host=getHost(requestContext);

        // The leading dot is kept: "web1.lab.local" gives ".lab.local", and a host with no dot
        // gives "".
        int n = host.indexOf('.');
        if (n < 0)
            return "";
        host = host.substring(n);

        return host;
    }

}
