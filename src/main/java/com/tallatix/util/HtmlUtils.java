/*
 * Converts between HTML strings and styled text; htmlToText removes the whitespace that
 * Html.fromHtml leaves at either end.
 */
package com.tallatix.util;

import android.text.Html;
import android.text.Spanned;

public class HtmlUtils {

	public static CharSequence trimWhitespace(CharSequence charSequence) {
		return trimWhitespace(charSequence, 0, charSequence.length());
	}

	/**
	 * Moves both bounds inward past whitespace, and subSequence keeps the spans. For example, "\n
	 * Hi \n" yields "Hi", and an input that is all whitespace yields an empty sequence.
	 */
	private static CharSequence trimWhitespace(CharSequence charSequence, int leftBound, int rightBound) {
		while (leftBound < rightBound && Character.isWhitespace(charSequence.charAt(leftBound))) {
			leftBound += 1;
		}
		while (rightBound > leftBound && Character.isWhitespace(charSequence.charAt(rightBound - 1))) {
			rightBound -= 1;
		}
		return charSequence.subSequence(leftBound, rightBound);
	}
   
	public static CharSequence htmlToText(String rawHtml) {
		return trimWhitespace(Html.fromHtml(rawHtml));
	}

	@SuppressWarnings("deprecation")
	public static String toHtml(Spanned text) {
		return Html.toHtml(text);
	}
}
