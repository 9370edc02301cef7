/*
 * Stand-in for the Facebook SDK (sign-in service, not served): the token a login hands out. The
 * server replacement takes the token itself as the Facebook identity.
 */
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
