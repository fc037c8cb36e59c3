// Stand-in for the StartApp ads SDK (com.startapp.android.publish), which is not served here.
// It has no ad server: every request is answered with no ads, later on the main thread as the
// SDK answers a network request.
package com.startapp.android.publish.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;

import java.util.ArrayList;

public class StartAppNativeAd extends Ad {

    private final ArrayList<NativeAdDetails> nativeAds = new ArrayList<NativeAdDetails>();

    public StartAppNativeAd(Context context) {
    }

    /**
     * StartApp requests ads by these preferences; here they are ignored and failure is always
     * posted.
     */
    public boolean loadAd(NativeAdPreferences preferences, final AdEventListener listener) {
        nativeAds.clear();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToReceiveAd(StartAppNativeAd.this);
            }
        });
        return true;
    }

    public ArrayList<NativeAdDetails> getNativeAds() {
        return nativeAds;
    }
}
