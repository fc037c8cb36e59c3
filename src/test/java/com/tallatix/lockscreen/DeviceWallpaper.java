/*
 * A Robolectric shadow for WallpaperManager: any test that lists it in its Config shadows gets a
 * fresh solid-colour ColorDrawable from every getDrawable call.
 */
package com.tallatix.lockscreen;

import android.app.WallpaperManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's wallpaper: a plain colour. Stands in for Robolectric's own WallpaperManager shadow, which cannot load
 * on SDK 35 (it refers to the SDK 36 class WallpaperDescription).
 */
@Implements(WallpaperManager.class)
public class DeviceWallpaper {

    @Implementation
    protected Drawable getDrawable() {
        return new ColorDrawable(0xFF37474F);
    }
}
