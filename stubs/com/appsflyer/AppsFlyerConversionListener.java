/* Stand-in for the AppsFlyer SDK (attribution service, not served): attribution results. */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String error);
}
