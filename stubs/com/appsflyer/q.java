/*
 * Stand-in for the AppsFlyer SDK (attribution service, not served): the callback of a deep-link
 * attribution lookup, as src/main/java/com/appsflyer/AppsFlyerLib$3.java implements it.
 */
package com.appsflyer;

import java.util.Map;

final class q {
    private q() {
    }

    interface e {
        /** The lookup failed with this error. */
        void ˋ(String error);

        /** The lookup found this attribution data. */
        void ॱ(Map<String, String> result);
    }
}
