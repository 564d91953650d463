// Stand-in for Google Mobile Ads (play-services-ads), which no registry here serves: no network, no ads.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLeftApplication() {
    }
}
