/* Stand-in for the configuration the AppLovin SDK reports when initialized. */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    final String mediationProvider;

    AppLovinSdkConfiguration(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }
}
