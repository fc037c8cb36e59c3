/*
 * Reads and checks for a wallpaper image kept as "wallpaper.png" in the app's private files
 * directory.
 */
package com.tallatix.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class WallpaperUtils {
  public static Bitmap loadWallpaper(Context context) {
    Bitmap wallpaperBitmap = null;

    // Returns null when the file is missing or cannot be decoded, and also when decoding runs out
    // of memory.
    try {
      wallpaperBitmap = BitmapFactory.decodeFile(context.getFilesDir().getPath() + "/wallpaper.png");
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
    }

    return wallpaperBitmap;
  }
  
  public static boolean hasWallpaper(Context context) {
    return new File(context.getFilesDir().getPath() + "/wallpaper.png").exists();
  }
}
