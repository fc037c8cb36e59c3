/*
 * Static helpers that turn drawables, raw resources and other apps' resources into Bitmaps, and
 * read a colour or transparency from them. Each loader catches its expected failure and returns
 * null instead, so callers must check for null.
 */
package com.tallatix.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
	/**
	 * Palette runs on the calling thread; transparent is returned when no vibrant swatch is found.
	 */
	public static int getVibrantColor(Bitmap bitmap) {
		Palette palette = Palette.generate(bitmap);
		return palette.getVibrantColor(Color.TRANSPARENT);
	}

	public static Bitmap getRawResourceBitmap(Context context, String filename) {
		// An unknown name gives id 0, which makes openRawResource throw NotFoundException, so the
		// method returns null.
		int id = context.getResources().getIdentifier(filename, "raw", context.getPackageName());
		Bitmap bitmap = null;
		try {
			InputStream in = context.getResources().openRawResource(id);
			// The decoded drawable is cast to BitmapDrawable, so the raw file must be a bitmap
			// image.
			bitmap = ((BitmapDrawable) Drawable.createFromStream(in, filename)).getBitmap();
			in.close();
		} catch (Resources.NotFoundException e) {
			// A missing raw resource yields null
		} catch (IOException e) {
			// Only the close failed; the bitmap is already decoded
		}
		return bitmap;
	}

	public static Bitmap getPackageBitmap(Context context, String packageName, int id) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeResource(context.getPackageManager().getResourcesForApplication(packageName), id);
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package yields null
		}
		return bitmap;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) return null;

		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			return bitmapDrawable.getBitmap();
		}
		Bitmap bitmap = null;
		try {
			// Draws at the intrinsic size. Drawables without one report -1, and createBitmap
			// rejects sizes that are not positive with IllegalArgumentException.
			Bitmap drawnBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(drawnBitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			bitmap = drawnBitmap;
		} catch (IllegalArgumentException e) {
			// Invalid drawable dimensions are reported and yield null
			com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
		}
		return bitmap;
	}

	/**
	 * Samples only the top-left pixel: any alpha below 255 there counts as translucent, and null
	 * counts as opaque.
	 */
	public static boolean isTranslucent(Bitmap bm) {
		return (bm != null && Color.alpha(bm.getPixel(0, 0)) != 255);
	}
}
