/*
 * Copies a raw font resource into the app's cache folder once, then builds a Typeface from that
 * file, because Typeface.createFromFile reads from a path. Any exception along the way gives
 * Typeface.DEFAULT.
 */
package com.tallatix.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads a font kept as a raw resource (copied once to the cache folder, where Typeface can read
 * it). A font that cannot be read gives the default typeface.
 */
public class FontLoader {

	public static Typeface load(Context context, int rawId) {
		File file = new File(context.getCacheDir(), "font_" + rawId + ".ttf");
		try {
			// The cache file name includes the raw id, so each resource gets its own file. A file
			// that already exists is used as it is, without copying again.
			if (!file.exists()) {
				InputStream in = context.getResources().openRawResource(rawId);
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int read;
				// read returns -1 at the end of the stream, which ends the copy loop.
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
				out.close();
				in.close();
			}
			return Typeface.createFromFile(file);
		} catch (Exception e) {
			return Typeface.DEFAULT;
		}
	}
}
