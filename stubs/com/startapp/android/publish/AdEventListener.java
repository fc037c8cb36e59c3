// Stand-in for the StartApp ads SDK (com.startapp.android.publish), which is not served here.
// It has no ad server: every request is answered with no ads.
package com.startapp.android.publish;

public interface AdEventListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
