/*
 * Stand-in for the sign-in service (com.iplanet.sso): the signed-in user, with the Subject the
 * console's JMX connections are opened with and the authorizations the user holds.
 */
package com.iplanet.sso;

import com.sun.management.services.authentication.UserRoleCredential;
import com.sun.management.services.authentication.UserRolePrincipal;

import java.util.Collections;
import java.util.List;

import javax.security.auth.Subject;

public class SSOToken {

    private final String userName;

    private final String password;

    private final List authorizations;

    SSOToken(String userName, String password, List authorizations) {
        this.userName = userName;
        this.password = password;
        this.authorizations = Collections.unmodifiableList(authorizations);
    }

    public String getPrincipalName() {
        return userName;
    }

    /**
     * A Subject holding the user as UserRolePrincipal and its password as UserRoleCredential
     * (no role).
     */
    public Subject getSubject() {
        Subject subject = new Subject();
        subject.getPrincipals().add(new UserRolePrincipal(userName, null));
        subject.getPrivateCredentials().add(new UserRoleCredential(password, null));
        return subject;
    }

    /**
     * The names of the authorizations the user holds.
     */
    public List getAuthorizations() {
        return authorizations;
    }
}
