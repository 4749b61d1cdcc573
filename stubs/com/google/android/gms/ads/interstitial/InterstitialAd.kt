// Stand-in for the Google Mobile Ads SDK (not served here): never filled; see README.
package com.google.android.gms.ads.interstitial

/**
 * Empty here; the real InterstitialAd can load and show an ad.
 */
class InterstitialAd
