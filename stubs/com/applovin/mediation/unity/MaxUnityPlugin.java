// Stand-in for the AppLovin MAX Unity plug-in's entry point (an ad service, not rebuilt): it hands
// out its one ad manager.
package com.applovin.mediation.unity;

public class MaxUnityPlugin {
    private static final MaxUnityAdManager adManager = new MaxUnityAdManager();

    public static MaxUnityAdManager getAdManager() {
        return adManager;
    }
}
