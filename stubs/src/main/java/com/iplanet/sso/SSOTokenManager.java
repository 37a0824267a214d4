/*
 * Stand-in for the sign-in service (com.iplanet.sso): a plain sign-in. The user of a request is
 * the one of its HTTP Basic Authorization header, checked against the users file, else the user
 * named by the system property spm.user. The users file (system property spm.users, else the
 * class-path resource com/iplanet/sso/users) holds lines name:password:authorization,...
 */
package com.iplanet.sso;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SSOTokenManager {

    private static SSOTokenManager instance;

    public static synchronized SSOTokenManager getInstance() {
        if (instance == null) {
            instance = new SSOTokenManager();
        }
        return instance;
    }

    /**
     * The token of the user signed in on this request; SecurityException when there is none or
     * the password is wrong.
     */
    public SSOToken createSSOToken(HttpServletRequest request) throws IOException {
        String user = System.getProperty("spm.user");
        String password = null;
        String header = request.getHeader("Authorization");
        if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
            String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()),
                StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            user = (colon < 0) ? pair : pair.substring(0, colon);
            password = (colon < 0) ? "" : pair.substring(colon + 1);
        }
        if (user == null) {
            throw new SecurityException("No user signed in");
        }
        String[] entry = findUser(user);
        if (entry == null || (password != null && !password.equals(entry[1]))) {
            throw new SecurityException("Sign-in refused for " + user);
        }
        List auths = new ArrayList();
        if (entry.length > 2 && !entry[2].trim().isEmpty()) {
            auths.addAll(Arrays.asList(entry[2].trim().split("\\s*,\\s*")));
        }
        return new SSOToken(user, entry[1], auths);
    }

    /**
     * The line of the users file for that user, split at ':' (name, password, authorizations).
     */
    private String[] findUser(String user) throws IOException {
        String file = System.getProperty("spm.users");
        InputStream in = (file != null) ? new FileInputStream(file)
            : SSOTokenManager.class.getClassLoader().getResourceAsStream("com/iplanet/sso/users");
        if (in == null) {
            throw new IOException("No users file");
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split(":", 3);
                if (fields.length >= 2 && fields[0].trim().equals(user)) {
                    fields[1] = fields[1].trim();
                    return fields;
                }
            }
        }
        return null;
    }
}
