// Stand-in for the StartApp ads SDK (com.startapp.android.publish), which is not served here.
// It has no ad server: every request is answered with no ads.
package com.startapp.android.publish.nativead;

import java.util.ArrayList;
import java.util.List;

public class NativeAdPreferences {

    /**
     * Nothing reads these: the stub's loadAd ignores preferences, unlike StartApp's.
     */
    int adsNumber = 1;
    boolean testMode;
    List<String> categoryExcludes = new ArrayList<String>();
    double latitude;
    double longitude;

    public void setAdsNumber(int adsNumber) {
        this.adsNumber = adsNumber;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public void addCategoryExclude(String category) {
        categoryExcludes.add(category);
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
