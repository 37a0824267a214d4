/*
 * Stand-in for the management console's sign-in credential
 * (com.sun.management.services.authentication.UserRoleCredential): the
 * passwords of the signed-in user and of its role, kept in the session's
 * Subject as a private credential by the sign-in stand-in.
 */
package com.sun.management.services.authentication;

import java.io.Serializable;

public class UserRoleCredential implements Serializable {

    private final String userPassword;
    private final String rolePassword;

    /**
     * @param userPassword the user's password
     * @param rolePassword the role's password, or null
     */
    public UserRoleCredential(String userPassword, String rolePassword) {
        this.userPassword = userPassword;
        this.rolePassword = rolePassword;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public String getRolePassword() {
        return rolePassword;
    }
}
