/*
 * Turns Gson JSON elements back into text: primitives become plain strings, objects are
 * deserialized into Android spannable text, and arrays are converted entry by entry.
 */
package com.tallatix.util;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class JsonTextUtils {

	/**
	 * Returns null for null input, JSON null and arrays. Any exception from the SpannableString
	 * attempt leads to a second try as SpannableStringBuilder.
	 */
	public static CharSequence parseJsonText(JsonElement jsonElement) {
		if (jsonElement == null) {
			return null;
		}
		CharSequence text = null;
		if (jsonElement.isJsonPrimitive()) {
			text = jsonElement.getAsString();
		} else if (!jsonElement.isJsonNull() && jsonElement.isJsonObject()) {
			Gson json = new Gson();
			try {
				text = json.fromJson(jsonElement, SpannableString.class);
			} catch (Exception ex) {
				text = json.fromJson(jsonElement, SpannableStringBuilder.class);
			}
		}
		return text;
	}
	
	public static String getJsonString(JsonElement jsonElement) {
		if (jsonElement == null) {
			return null;
		}
		return jsonElement.getAsString();
	}
	
	/**
	 * The element must be a JSON array. Each entry goes through parseJsonText, so nested arrays or
	 * JSON nulls become null entries.
	 */
	public static CharSequence[] parseJsonTextArray(JsonElement jsonElement) {
		if (jsonElement == null) {
			return null;
		}
		List<CharSequence> list = new ArrayList<CharSequence>();
		for (JsonElement element : jsonElement.getAsJsonArray()) {
			list.add(parseJsonText(element));
		}
		return list.toArray(new CharSequence[list.size()]);
	}
}
