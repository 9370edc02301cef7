/* Stand-in for the Facebook SDK (sign-in and ad service, not served): needs no setup. */
package com.facebook;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return true;
    }
}
