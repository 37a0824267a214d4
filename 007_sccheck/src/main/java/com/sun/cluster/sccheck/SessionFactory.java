/*
 * Turns a negotiated protocol version number into a Session object by building a class name from
 * the number and creating an instance of that class through reflection. Each call returns a new
 * instance. Each reflective failure is logged and rethrown as an SCException whose localized
 * message names the class.
 */
package com.sun.cluster.sccheck;

/**
 * The <code>SessionFactory</code> returns the
 * appropriate 'SessionV<n>' object as a <code>Session</code>
 * object
 *
 */
public class SessionFactory implements Globals {

    public static Session getSession(int ver) throws SCException {
        Session session = null;
        String classname = null;
        Logger logger = Logger.getLogger();

        logger.trace("SessionFactory() -- ENTER -- " + ver);

        // For example, version 2 gives com.sun.cluster.sccheck.SessionV2; any number is accepted
        // here, and an unknown version shows up as ClassNotFoundException.
        classname = "com.sun.cluster.sccheck.SessionV" + ver;

        logger.info("SessionFactory() classname: " + classname);

        String localizedMessage = null;

        try {
            // newInstance() needs an accessible no-argument constructor; if the loaded class is
            // not a Session, the cast throws ClassCastException, which is not caught here.
            session = (Session)Class.forName(classname).newInstance();
        } catch (ClassNotFoundException cnfe) {
            logger.error("Session.getSession() " +
                "ClassNotFoundException: " + cnfe.getMessage());
            localizedMessage = I18n.getLocalized("unableToLoad",
                new Object[] { classname });
            throw (new SCException(localizedMessage));
        } catch (InstantiationException iex) {
            logger.error("Session.getSession() " +
                "InstantiationException: " + iex.getMessage());
            localizedMessage = I18n.getLocalized("unableToLoadException",
                new Object[] { classname, iex.getMessage() });
            throw (new SCException(localizedMessage));
        } catch (IllegalAccessException iaex) {
            logger.error("Session.getSession() " +
                "IllegalAccessException: " + iaex.getMessage());
            localizedMessage = I18n.getLocalized("unableToLoad.exception",
                new Object[] { classname, iaex.getMessage() });
            throw (new SCException(localizedMessage));
        }

        logger.trace("SessionFactory() --EXIT-- " + session);

        return (session);
    } /* getSession() */

} /* SessionFactory class */
