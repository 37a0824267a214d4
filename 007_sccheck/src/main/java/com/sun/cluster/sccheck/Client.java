/*
 * Declares the callbacks a per-server session uses to report results, failures, exit codes and
 * dates, and to obtain locale, authentication, hostname and cluster name.
 */
package com.sun.cluster.sccheck;

/**
 *  Interface to the Client class.
 */
public interface Client {

    void addZippedExplorer(String exploHash);

    void postFailure(String key);

    void addServerExitCode(String key, int serverExitCode);

    void addGenDate(String key, String genDate);

    /*
     * locale attributes
     */
    String getLocaleLang();

    String getLocaleCountry();

    String getLocaleVariant();

    String getAuth();

    String getPrivateClientHostname();

    String getClusterName();

} // Client
