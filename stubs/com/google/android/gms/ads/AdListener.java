// Stand-in for the ad SDK's AdListener (no ad network here): onAdLoaded() is called once an ad has loaded.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }
}
