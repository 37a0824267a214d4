/*
 * Stand-in for the management console's sign-in principal
 * (com.sun.management.services.authentication.UserRolePrincipal): the signed-in
 * user and the role it assumed, put in the session's Subject by the sign-in
 * stand-in.
 */
package com.sun.management.services.authentication;

import java.io.Serializable;
import java.security.Principal;

public class UserRolePrincipal implements Principal, Serializable {

    private final String userName;
    private final String roleName;

    /**
     * @param userName the user signed in
     * @param roleName the role assumed, or null
     */
    public UserRolePrincipal(String userName, String roleName) {
        this.userName = userName;
        this.roleName = roleName;
    }

    public String getName() {
        return userName;
    }

    public String getUserName() {
        return userName;
    }

    public String getRoleName() {
        return roleName;
    }

    public String toString() {
        return roleName == null ? userName : userName + "/" + roleName;
    }
}
