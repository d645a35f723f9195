// Stand-in for the AppLovin MAX listener type that MaxInterstitialAd takes (an ad service, not rebuilt).
package com.applovin.mediation;

public interface MaxAdListener {
}
