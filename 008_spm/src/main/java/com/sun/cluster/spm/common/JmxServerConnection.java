package com.sun.cluster.spm.common;

import com.iplanet.jato.RequestContext;
import com.iplanet.jato.RequestManager;
import com.iplanet.sso.SSOToken;
import com.iplanet.sso.SSOTokenManager;
import com.sun.cacao.agent.JmxClient;
import com.sun.management.services.authentication.UserRoleCredential;
import com.sun.management.services.authentication.UserRolePrincipal;
import com.sun.management.services.logging.ConsoleLogService;

import java.io.IOException;
import java.util.logging.Logger;

import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.remote.JMXConnectionNotification;
import javax.management.remote.JMXConnector;
import javax.security.auth.Subject;
import javax.servlet.http.HttpSession;

/**
 * One connector per session and host, cached in the HttpSession under JMX_CONNECTION_PREFIX +
 * hostname. The single listener instance drops cache entries when their connection closes or
 * fails.
 */
public final class JmxServerConnection implements NotificationListener {

    private static Logger consoleLogger =
	ConsoleLogService.getConsoleLogger();

    public static final String JMX_CONNECTION_PREFIX = "JMX_CONNECTION : ";

    private static JmxServerConnection myself = null;

    /**
     * static synchronized: every caller, across all sessions, takes the class lock. So no two
     * requests build connectors for the same key at once.
     */
    public static final synchronized MBeanServerConnection
	getConnection(RequestContext rc, String serverHostname)
	throws IOException {

	HttpSession s = rc.getRequest().getSession();
	JMXConnector jmxc = null;
	MBeanServerConnection mbsc = null;

	// try to fetch an already established JMXConnection
	// from the HttpSession
	jmxc = (JMXConnector) s.
	    getAttribute(JMX_CONNECTION_PREFIX + serverHostname);

	// We were able to fetch one for this serverHostname
	if (jmxc != null) {
	    // getMBeanServerConnection acts as a liveness probe. An IOException drops the cached
	    // entry, and a new connector is built below.
	    try {
		// a JMXConnection will throw an exception when we try
		// to use it if the JMX Server has gone down.
		// In this case, we will remove the stale connection
		// from the HttpSession and create a new connection.
		mbsc = jmxc.getMBeanServerConnection();
		return (mbsc);
	    } catch (IOException e) {
		s.removeAttribute(JMX_CONNECTION_PREFIX + serverHostname);
	    }
	}

	try {

	    SSOTokenManager manager = SSOTokenManager.getInstance();
	    // Credentials come from the SSO token created for this request.
	    SSOToken token = manager.createSSOToken(rc.getRequest());
	    Subject subject = token.getSubject();

	    jmxc = getJmxConnector(subject, serverHostname);
	    // The handback is the session and its key, which handleNotification uses to find and
	    // remove this entry.
	    jmxc.addConnectionNotificationListener(getInstance(), null,
		new Object[] { s, JMX_CONNECTION_PREFIX + serverHostname });

	    if (jmxc != null) {
		s.setAttribute(JMX_CONNECTION_PREFIX + serverHostname, jmxc);
	    }

	} catch (Exception e) {
	    // Every failure, including SSO errors and bad credential types, reaches the caller as an
	    // IOException carrying only the message.
	    throw new IOException(e.getMessage());
	}

	mbsc = jmxc.getMBeanServerConnection();
	return (mbsc);
    }

    public static final synchronized void closeConnection(RequestContext rc,
	String serverHostname) throws IOException {

        HttpSession s = rc.getRequest().getSession();
        JMXConnector jmxc = null;

        // try to fetch an already established JMXConnection
        // from the HttpSession

        String connKey = JMX_CONNECTION_PREFIX + serverHostname;
        jmxc = (JMXConnector) s.getAttribute(connKey);

        // We were able to fetch one for this serverHostname

        if (jmxc != null) {
            // The close runs on a background timer, so this synchronized method does not wait for
            // the network close.
            JmxServerConnectionCloser.close(jmxc);
            s.removeAttribute(connKey);
        }
    }

    /**
     * Utilize the UserRolePrincipal subject information
     * to create a JMXConnection to the specified remote host
     *
     * May be used to (re)create Connection after connection failure
     *
     * @return	 JMXConnector to remote host
     */
     private static final synchronized
	 JMXConnector getJmxConnector(Subject subject, String serverHostname)
	throws IOException {

	// only UserRolePrincipal principals are supported
	String screenName = null;
	String screenPassword = null;
	String queryRole = null;
	String queryRolePassword = null;

	// Only the first principal and the first private credential are used, and both sets must be
	// non-empty.
	java.lang.Object[] principal_array =
	    subject.getPrincipals().toArray();
	java.lang.Object[] credential_array =
	    subject.getPrivateCredentials().toArray();

	// only the first element is processed

	if (principal_array.length < 1 || credential_array.length < 1) {
	    throw new IOException(
		"No signon information available");
	}

	java.lang.Object p = principal_array[0];
	java.lang.Object c = credential_array[0];
	UserRolePrincipal pal = null;
	UserRoleCredential cal = null;

	if (p instanceof UserRolePrincipal) {
	    pal = (UserRolePrincipal)p;
	    // A credential that is not a UserRoleCredential throws ClassCastException here.
	    cal = (UserRoleCredential)c;
	} else {
	    throw new IOException(
		"Unexpected authorization type");
	}

	if (pal == null) {
	    throw new IOException(
		"No signon UserRolePricipal defined");
	}
	if (cal == null) {
	    throw new IOException(
		"No signon UserRoleCredential defined");
	}

	// The user pair is used only when both name and password are present; otherwise both stay
	// null. The role pair below follows the same rule.
	if ((pal.getUserName() != null) &&
	    (cal.getUserPassword() != null)) {
	    screenName = pal.getUserName();
	    screenPassword = cal.getUserPassword();
	}

	if ((pal.getRoleName() != null) &&
	    (cal.getRolePassword() != null)) {
	    queryRole = pal.getRoleName();
	    queryRolePassword = cal.getRolePassword();
	}

	Object saveScreenName = null;
	Object saveScreenPassword = null;

	// Set the cacao.properties system property
	System.setProperty("cacao.properties",
			   "/etc/opt/SUNWcacao/cacao.properties");

	// Get Unknown Client
	return (JmxClient.getUnknownJmxClientConnection(screenName,
	    screenPassword, queryRole, queryRolePassword,
	    serverHostname,
	    null));
    }

    /**
     * Lazily created. It is only called from the synchronized getConnection, so only one instance
     * is made.
     */
    private static JmxServerConnection getInstance() {
        if (myself == null) {
            myself = new JmxServerConnection();
        }
        return myself;
    }

    public void handleNotification(Notification mynot, java.lang.Object c) {
        // The session and its cache key come from the handback set in getConnection, since the
        // delivering thread has no request context.
        Object[] hb = (Object[]) c;
        HttpSession s = (HttpSession) hb[0];
        c = hb[1];

        if (mynot instanceof JMXConnectionNotification) {
            String type = mynot.getType();
            if (type == JMXConnectionNotification.CLOSED ||
                type == JMXConnectionNotification.FAILED) {
                // remove entry from cache
                try {
                    // c is the session key passed as handback in getConnection.
                    JMXConnector jmxc = (JMXConnector) s.
                        getAttribute((String) c);
                    if (jmxc != null) {
                        JmxServerConnectionCloser.close(jmxc);
                    }
                    s.removeAttribute((String) c);
                } catch (Exception e) {
                    consoleLogger.fine("cleanup caught exception " +
                                        e.getMessage());
                }
            }
            // Lost notifications are only logged; the connection stays cached.
            if (type == JMXConnectionNotification.NOTIFS_LOST) {
                consoleLogger.fine("JMXConnection received " +
                                    "notifs_lost notification");
            }
        }
    }
}
