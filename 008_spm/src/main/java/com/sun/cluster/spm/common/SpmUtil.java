package com.sun.cluster.spm.common;

import com.iplanet.jato.RequestContext;
import com.iplanet.jato.RequestManager;
import com.iplanet.sso.SSOToken;
import com.iplanet.sso.SSOTokenManager;
import com.sun.cluster.agent.cluster.ClusterMBean;
import com.sun.cluster.agent.node.NodeMBean;
import com.sun.management.services.logging.ConsoleLogService;
import com.sun.web.ui.common.CCI18N;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers shared by the pages of the console: endpoints of the
 * cluster agents, authorization checks of the signed-in user, and the
 * encodings used to pass values through HREFs and URLs.
 */
public class SpmUtil {

    /**
     * Setting naming the endpoint of the agent that serves the cluster-wide
     * MBeans. When absent, the local host name is used.
     */
    public static final String CLUSTER_ENDPOINT_PROPERTY =
	"com.sun.cluster.spm.clusterEndpoint";

    private static Logger logger = ConsoleLogService.getConsoleLogger();

    private static final char ESCAPE = '\\';

    private static final String HEX = "0123456789abcdef";

    /**
     * Endpoint of the agent serving the cluster-wide MBeans.
     */
    public static String getClusterEndpoint() {
	String endpoint = System.getProperty(CLUSTER_ENDPOINT_PROPERTY);

	if (endpoint == null) {
	    try {
		endpoint = InetAddress.getLocalHost().getHostName();
	    } catch (IOException e) {
		endpoint = "localhost";
	    }
	}
	return endpoint;
    }

    /**
     * Endpoint of the agent running on one node: the node name.
     */
    public static String getNodeEndpoint(RequestContext rc, String nodeName) {
	return nodeName;
    }

    /**
     * Tells whether a node is a cluster member now.
     */
    public static boolean isNodeOnline(RequestContext rc, String nodeName)
	throws IOException {
	NodeMBean node = (NodeMBean) MBeanModel.getMBeanProxy(rc,
	    getClusterEndpoint(), NodeMBean.class, nodeName);

	return node.isOnline();
    }

    /**
     * Checks the authorizations of the signed-in user.
     *
     * @param rc request context of the user
     * @param auths authorization names separated by ":" (or ","); null or
     *        empty means no restriction
     * @param any true if one of the authorizations is enough, false if all
     *        are required
     */
    public static boolean isRbacAuthorized(RequestContext rc, String auths,
	boolean any) {
	if ((auths == null) || (auths.trim().length() == 0)) {
	    return true;
	}

	List granted;
	try {
	    SSOToken token = SSOTokenManager.getInstance().createSSOToken(
		rc.getRequest());
	    granted = token.getAuthorizations();
	} catch (Exception e) {
	    logger.log(Level.FINE, "no signed-in user", e);
	    return false;
	}

	String names[] = auths.split("[:,]");
	for (int i = 0; i < names.length; i++) {
	    String name = names[i].trim();

	    if (name.length() == 0) {
		continue;
	    }
	    boolean has = granted.contains(name);

	    if (any && has) {
		return true;
	    }
	    if (!any && !has) {
		return false;
	    }
	}
	return !any;
    }

    /**
     * Name of the cluster, read from the cluster MBean, or null when the
     * cluster cannot be reached.
     */
    public static String getClusterName() {
	try {
	    ClusterMBean cluster = (ClusterMBean) MBeanModel.getMBeanProxy(
		RequestManager.getRequestContext(), getClusterEndpoint(),
		ClusterMBean.class, null);
	    return cluster.getName();
	} catch (IOException e) {
	    logger.log(Level.WARNING, "cannot read the cluster name", e);
	    return null;
	}
    }

    /**
     * Message bundle of the console for the current request.
     */
    public static CCI18N getCCI18N() {
	return new CCI18N(RequestManager.getRequestContext(),
	    GenericViewBean.resourceBundleName);
    }

    /**
     * Localized online or offline text.
     */
    public static String getOnlineString(boolean online, CCI18N i18n) {
	return i18n.getMessage(online ? "status.online" : "status.offline");
    }

    /**
     * Packs the values of one table row into one string. A separator or
     * escape character inside a value is escaped, so that decodeRowValues
     * gives the values back unchanged.
     */
    public static String encodeRowValues(String[] values, char sep) {
	StringBuffer buf = new StringBuffer();

	for (int i = 0; i < values.length; i++) {
	    if (i != 0) {
		buf.append(sep);
	    }
	    String value = (values[i] == null) ? "" : values[i];
	    for (int j = 0; j < value.length(); j++) {
		char c = value.charAt(j);
		if ((c == sep) || (c == ESCAPE)) {
		    buf.append(ESCAPE);
		}
		buf.append(c);
	    }
	}
	return buf.toString();
    }

    /**
     * Gives back the values packed by encodeRowValues.
     */
    public static String[] decodeRowValues(String s, char sep) {
	List values = new ArrayList();
	StringBuffer value = new StringBuffer();

	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    if ((c == ESCAPE) && (i + 1 < s.length())) {
		value.append(s.charAt(++i));
	    } else if (c == sep) {
		values.add(value.toString());
		value.setLength(0);
	    } else {
		value.append(c);
	    }
	}
	values.add(value.toString());
	return (String[]) values.toArray(new String[values.size()]);
    }

    /**
     * Encodes an array of strings into URL-safe text (hexadecimal UTF-8
     * of each value, values separated by "-").
     */
    public static String httpSerialize(String[] a) {
	StringBuffer buf = new StringBuffer();

	for (int i = 0; i < a.length; i++) {
	    if (i != 0) {
		buf.append('-');
	    }
	    byte bytes[] = ((a[i] == null) ? "" : a[i]).getBytes(
		java.nio.charset.StandardCharsets.UTF_8);
	    for (int j = 0; j < bytes.length; j++) {
		buf.append(HEX.charAt((bytes[j] >> 4) & 0xf));
		buf.append(HEX.charAt(bytes[j] & 0xf));
	    }
	}
	return buf.toString();
    }

    /**
     * Decodes the text made by httpSerialize into a String[].
     *
     * @return the String[], or null when the text is not such an encoding
     */
    public static Object httpDeserialize(String s) {
	if (s == null) {
	    return null;
	}
	String parts[] = s.split("-", -1);
	String result[] = new String[parts.length];

	try {
	    for (int i = 0; i < parts.length; i++) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int j = 0; j + 1 < parts[i].length(); j += 2) {
		    out.write(Integer.parseInt(parts[i].substring(j, j + 2),
			16));
		}
		result[i] = new String(out.toByteArray(),
		    java.nio.charset.StandardCharsets.UTF_8);
	    }
	} catch (NumberFormatException e) {
	    return null;
	}
	return result;
    }

    /**
     * The console logger.
     */
    public static Logger getLogger() {
	return logger;
    }
}
