package com.tallatix.util;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import java.util.ArrayList;
import java.util.List;

public class JsonTextUtils {

	/**
	 * Returns null for null input and for any element that fits neither branch.
	 */
	public static CharSequence parseJsonText(com.google.b.i jsonElement) {
		if (jsonElement == null) {
			return null;
		}
		CharSequence text = null;
		if (jsonElement.i()) {
			text = jsonElement.b();
		} else if (!jsonElement.g() && jsonElement.h()) {
			com.google.b.e json = new com.google.b.e();
			try {
				text = json.a(jsonElement, SpannableString.class);
			} catch (Exception ex) {
				text = json.a(jsonElement, SpannableStringBuilder.class);
			}
		}
		return text;
	}
	
	public static String getJsonString(com.google.b.i jsonElement) {
		if (jsonElement == null) {
			return null;
		}
		String text = jsonElement.b();
		return text;
	}
	
	/**
	 * Each entry goes through parseJsonText, so the array may hold null entries. Its length always
	 * equals the element count.
	 */
	public static CharSequence[] parseJsonTextArray(com.google.b.i jsonElement) {
		if (jsonElement == null) {
			return null;
		}
		List<CharSequence> list = new ArrayList<CharSequence>();
		for (com.google.b.i element : jsonElement.l()) {
			list.add(parseJsonText(element));
		}
		return list.toArray(new CharSequence[list.size()]);
	}
}
