// Stand-in for the StartApp ads SDK (com.startapp.android.publish), which is not served here.
// It has no ad server: every request is answered with no ads.
package com.startapp.android.publish.nativead;

import android.content.Context;

public interface NativeAdDetails {
    String getCategory();

    String getImageUrl();

    String getTitle();

    float getRating();

    void sendClick(Context context);

    void sendImpression(Context context);
}
