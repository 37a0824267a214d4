package com.sun.cluster.sccheck;

/**
 *  Interface to the Server class, for the objects of a server session.
 */
public interface Server {

    void setAuth(String a);

    /*
     * locale attributes sent by the client
     */
    void setLocaleLang(String lang);

    void setLocaleCountry(String country);

    void setLocaleVariant(String variant);

    void serverExit();

} // Server
