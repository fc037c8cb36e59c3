/*
 * A TextView that shows text emoticons as inline images. setEmojiText escapes every '<', rewrites
 * each recognized emoticon into an HTML img tag naming an image, and renders the result with
 * Html.fromHtml. The EmojiImageGetter bound to this view turns each img name into an image.
 */
package com.tallatix.ui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiTextView extends TextView {

	int emojiSize;
	Context context;
	/**
	 * Built in the field initializer, so the getter exists and holds this view before any
	 * constructor body runs.
	 */
	private Html.ImageGetter imageGetter = new EmojiImageGetter(this);

	public EmojiTextView(Context context, AttributeSet attributeSet,
			int defStyle) {
		super(context, attributeSet, defStyle);
		this.context = context;
		// Every constructor sets the same size of 20.
		emojiSize = 20;
	}

	public EmojiTextView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
		emojiSize = 20;
	}

	public EmojiTextView(Context context) {
		super(context);
		this.context = context;
		emojiSize = 20;
	}

	/**
	 * Null clears the text. An emoticon is replaced only when it stands alone, bounded by the
	 * start or end of the string or by a single space. That bounding space is consumed and
	 * replaced by a tag padded with a space on each side, so "hi :)" becomes "hi <img
	 * src="smile"/> ".
	 */
	public final void setEmojiText(String text) {
		// Because '<' is escaped first, the heart is matched below as &lt;3 rather than <3.
		if (text == null) {
			setText("");
			return;
		}

		// Prevent interpreting tags as HTML
		String ptag = text.replaceAll("<", "&lt;");
		// Smile
		ptag = ptag.replaceAll("(?:^| )" + ":\\)" + "(?: |$)",
				" <img src=\"smile\"/> ");
		ptag = ptag.replaceAll("(?:^| )" + ":-\\)" + "(?: |$)",
				" <img src=\"smile\"/> ");
		// Big Smile
		ptag = ptag.replaceAll("(?:^| )" + ":D" + "(?: |$)",
				" <img src=\"smilebig\"/> ");
		ptag = ptag.replaceAll("(?:^| )" + ":-D" + "(?: |$)",
				" <img src=\"smilebig\"/> ");
		// Wink
		ptag = ptag.replaceAll("(?:^| )" + ";\\)" + "(?: |$)",
				" <img src=\"wink\"/> ");
		ptag = ptag.replaceAll("(?:^| )" + ";-\\)" + "(?: |$)",
				" <img src=\"wink\"/> ");
		// Sad
		ptag = ptag.replaceAll("(?:^| )" + ":\\(" + "(?: |$)",
				" <img src=\"sad\"/> ");
		// The apostrophe variant maps to weep, not sad; an apostrophe needs no escape in a regex.
		ptag = ptag.replaceAll("(?:^| )" + ":'\\(" + "(?: |$)",
				" <img src=\"weep\"/> ");
		ptag = ptag.replaceAll("(?:^| )" + ":-\\(" + "(?: |$)",
				" <img src=\"sad\"/> ");
		// Love
		ptag = ptag.replaceAll("(?:^| )" + "&lt;3" + "(?: |$)",
				" <img src=\"love\"/> ");
		// Shocked
		ptag = ptag.replaceAll("(?:^| )" + ":o" + "(?: |$)",
				" <img src=\"shock\"/> ");
		// Upper and lower case need separate patterns because replaceAll is case-sensitive.
		ptag = ptag.replaceAll("(?:^| )" + ":O" + "(?: |$)",
				" <img src=\"shock\"/> ");
		ptag = ptag.replaceAll("(?:^| )" + ":-O" + "(?: |$)",
				" <img src=\"shock\"/> ");
		ptag = ptag.replaceAll("(?:^| )" + ":-o" + "(?: |$)",
				" <img src=\"shock\"/> ");
		// Kiss
		ptag = ptag.replaceAll("(?:^| )" + ":-\\*" + "(?: |$)",
				" <img src=\"kiss\"/> ");
		ptag = ptag.replaceAll("(?:^| )" + ":\\*" + "(?: |$)",
				" <img src=\"kiss\"/> ");
		// Drool
		ptag = ptag.replaceAll("(?:^| )" + ":-!" + "(?: |$)",
				" <img src=\"drool\"/> ");
		// Shame
		ptag = ptag.replaceAll("(?:^| )" + ":-\\[" + "(?: |$)",
				" <img src=\"shame\"/> ");
		// The bracket is escaped because an unescaped '[' would open a character class.
		ptag = ptag.replaceAll("(?:^| )" + ":\\[" + "(?: |$)",
				" <img src=\"shame\"/> ");
		// Angel
		ptag = ptag.replaceAll("(?:^| )" + "O:-\\)" + "(?: |$)",
				" <img src=\"angel\"/> ");
		// Smile runs earlier but leaves angel faces alone, because its ':)' must follow the start
		// of the string or a space, and here it follows 'O'.
		ptag = ptag.replaceAll("(?:^| )" + "O:\\)" + "(?: |$)",
				" <img src=\"angel\"/> ");
		// Money Mouth
		ptag = ptag.replaceAll("(?:^| )" + ":\\$" + "(?: |$)",
				" <img src=\"moneymouth\"/> ");
		// '$' is escaped because a bare '$' is the end-of-input anchor.
		ptag = ptag.replaceAll("(?:^| )" + ":-\\$" + "(?: |$)",
				" <img src=\"moneymouth\"/> ");
		// Thinking
		ptag = ptag.replaceAll("(?:^| )" + ":-/" + "(?: |$)",
				" <img src=\"thinking\"/> ");
		ptag = ptag.replaceAll("(?:^| )" + ":/" + "(?: |$)",
				" <img src=\"thinking\"/> ");
		// The four backslashes in the Java source become a regex that matches a single literal
		// backslash, so this matches the text :-\ .
		ptag = ptag.replaceAll("(?:^| )" + ":-\\\\" + "(?: |$)",
				" <img src=\"thinking\"/> ");
		ptag = ptag.replaceAll("(?:^| )" + ":\\\\" + "(?: |$)",
				" <img src=\"thinking\"/> ");
		// Angry
		ptag = ptag.replaceAll("(?:^| )" + "x-\\(" + "(?: |$)",
				" <img src=\"angry\"/> ");
		// Sunglasses
		ptag = ptag.replaceAll("(?:^| )" + "B-\\)" + "(?: |$)",
				" <img src=\"sunglasses\"/> ");
		// Tongue Out
		ptag = ptag.replaceAll("(?:^| )" + ":P" + "(?: |$)",
				" <img src=\"tongue\"/> ");
		ptag = ptag.replaceAll("(?:^| )" + ":-P" + "(?: |$)",
				" <img src=\"tongue\"/> ");

		// NEUTRAL FACE!!
		ptag = ptag.replaceAll("(?:^| )" + ":\\|" + "(?: |$)",
				" <img src=\"neutral\"/> ");
		// '|' is escaped because a bare '|' would split the pattern into alternatives.
		ptag = ptag.replaceAll("(?:^| )" + ":-\\|" + "(?: |$)",
				" <img src=\"neutral\"/> ");

		// fromHtml turns each &lt; back into '<' for display and passes each img src name to
		// imageGetter. No tag handler is given.
		setText(Html.fromHtml(ptag, imageGetter, null));

	}

}
