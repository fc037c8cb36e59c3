/*
 * Builds a notification look (colors, drawables, divider and padding sizes, icon shape) from an
 * XML resource. The three preference entry points read a theme key, turn it into the xml resource
 * named "theme_" plus that key, and pass the id to fromResource. fromResource walks the document
 * tag by tag and fills a fresh instance through its public fields. Drawable-valued tags go through
 * resolveDrawable, and sizes go through DimenUtils as pixels for the current display. Fields whose
 * tag is absent keep their Java defaults, except circleIcons, which starts at 1.
 */
package com.tallatix.view;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tallatix.preference.PreferenceHelper;
import com.tallatix.util.DimenUtils;
import com.tallatix.util.LogUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NotificationTheme
{
	private final static String TAG = "NotificationViewTheme";

 	/**
 	 * Set only from the "name" tag; fromResource rejects an empty one.
 	 */
 	public String name;

 	public Drawable background;
	public Drawable actionBackground;
	/**
	 * Color fields hold packed ARGB ints from Color.parseColor and stay 0 when the theme omits the
	 * tag.
	 */
	public int actionColor;
	public int titleColor;
	public int textColor;
    public Drawable actionsDivider;
    public Drawable summaryDivider;
	public int dividerColor;
	/**
	 * Size fields are pixels, converted from the theme text with the display metrics at parse
	 * time.
	 */
	public int dividerHeight;

 	public int horizontalPadding;
    public int verticalPadding;
    public int lockscreenHorizontalPadding;
	public int lockscreenVerticalPadding;

    /**
     * 1 means circular icons. It defaults to 1 so a theme without an iconStyle tag still gets
     * circles; fromResource sets 0 for any iconStyle other than "circle".
     */
    public int circleIcons = 1;

 	/**
 	 * A value starting with "#" is parsed as a color literal. Any other value is looked up first
 	 * as a drawable and then as a color resource in the app's own package; for example, "card_bg"
 	 * tries "<package>:drawable/card_bg" and then "<package>:color/card_bg". Returns null for
 	 * empty input or when neither resource exists.
 	 */
 	private static Drawable resolveDrawable(Context context, String drawable)
	{
		Drawable resolved = null;
		if (!TextUtils.isEmpty(drawable))
		{
			// Color.parseColor throws IllegalArgumentException on malformed text, and nothing in
			// this class catches it.
			if (drawable.startsWith("#")) resolved = new ColorDrawable(Color.parseColor(drawable));
			else
			{
                // check if its a drawable resource or a color resource
                int resId = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + drawable, null, null);
				if (resId != 0) resolved = context.getResources().getDrawable(resId);
                else {
                    resId = context.getResources().getIdentifier(context.getPackageName() + ":color/" + drawable, null, null);
                    if (resId != 0) resolved = new ColorDrawable(context.getResources().getColor(resId));
                }
			}
		}
		return resolved;
	}

    /**
     * The preference value picks the resource: a value "dark" resolves to xml/theme_dark. An
     * unknown value gives id 0, which makes fromResource throw.
     */
    public static NotificationTheme fromPreferences(Context ctx)
    {
        String pref_theme = PreferenceHelper.getPreferenceString(ctx, "pref_theme2");
        int id = ctx.getResources().getIdentifier("theme_" + pref_theme, "xml", ctx.getPackageName());
        return fromResource(ctx, id);
    }

    public static NotificationTheme fromPreferencesAlt(Context ctx)
    {
        // Same lookup as fromPreferences, except the theme key is read through getStringDefault.
        String pref_theme = PreferenceHelper.getStringDefault(ctx, "pref_theme2");
        int id = ctx.getResources().getIdentifier("theme_" + pref_theme, "xml", ctx.getPackageName());
        return fromResource(ctx, id);
    }

    /**
     * Same resolution as fromPreferences, keyed on the lock screen theme preference.
     */
    public static NotificationTheme fromLockscreenPreferences(Context context)
    {
        String theme = PreferenceHelper.getPreferenceString(context, "pref_lockscreen_theme");
        int id = context.getResources().getIdentifier("theme_" + theme, "xml", context.getPackageName());
        return fromResource(context, id);
    }

	 /**
	  * The name of each START_TAG selects the field to fill. nextText reads the element's text and
	  * moves to its END_TAG, so the loop resumes after that element. Unknown tags are skipped and
	  * nesting is ignored, so a tag matches wherever it appears, and a repeated tag overwrites the
	  * earlier value. XML or I/O failures are logged and yield null; malformed colors and an empty
	  * name propagate as IllegalArgumentException. The parser is closed on every path.
	  */
	 public static NotificationTheme fromResource(Context context, int resourceId)
	 {
		 // getIdentifier returns 0 for a missing resource, and the preference helpers pass that 0
		 // straight through.
		 if (resourceId == 0) throw new IllegalArgumentException("Theme resource cannot be found");
		 NotificationTheme theme = new NotificationTheme();
		 XmlResourceParser xml = context.getResources().getXml(resourceId);
		 try
		 {
			 while (xml.next() != XmlPullParser.END_DOCUMENT)
			 {
				 if (xml.getEventType() == XmlPullParser.START_TAG)
				 {
					 String property = xml.getName();
					 if (property.equals("name"))
					 {
						 theme.name = xml.nextText();
						 // Throwing here still runs the finally block, so the parser is closed.
						 if (TextUtils.isEmpty(theme.name)) throw new IllegalArgumentException("Theme name cannot be empty");
					 }
					 else if (property.equals("titleColor")) theme.titleColor = Color.parseColor(xml.nextText());
					 else if (property.equals("textColor")) theme.textColor = Color.parseColor(xml.nextText());
					 else if (property.equals("background")) theme.background = resolveDrawable(context, xml.nextText());
					 else if (property.equals("actionBackground")) theme.actionBackground = resolveDrawable(context, xml.nextText());
					 else if (property.equals("actionColor")) theme.actionColor = Color.parseColor(xml.nextText());
					 else if (property.equals("actionsDivider")) theme.actionsDivider = resolveDrawable(context, xml.nextText());
                     else if (property.equals("summaryDivider")) theme.summaryDivider = resolveDrawable(context, xml.nextText());
					 else if (property.equals("iconStyle"))
                     {
                         String iconStyle = xml.nextText();
                         // Any value other than exactly "circle", including empty text, switches
                         // circleIcons to 0.
                         if (!TextUtils.isEmpty(iconStyle) && iconStyle.equals("circle")) theme.circleIcons = 1;
                         else theme.circleIcons = 0;
                     }
					 else if (property.equals("dividerColor")) theme.dividerColor = Color.parseColor(xml.nextText());
                     else if (property.equals("dividerHeight"))
                     {
                         // A badly formatted size only logs a warning and leaves the field at its
                         // earlier value, which is 0 unless the tag repeats.
                         try
                         {
                             theme.dividerHeight = DimenUtils.parseDimension(xml.nextText(), context.getResources().getDisplayMetrics());
                         }
                         catch (NumberFormatException ex)
                         {
                             LogUtils.logWarning(TAG, "Wrong format for dividerHeight");
                         }
                     }
                     else if (property.equals("verticalPadding"))
                     {
                         try
                         {
                             theme.verticalPadding = DimenUtils.parseDimension(xml.nextText(), context.getResources().getDisplayMetrics());
                         }
                         catch (NumberFormatException ex)
                         {
                             LogUtils.logWarning(TAG, "Wrong format for dividerHeight");
                         }
                     }
                     else if (property.equals("horizontalPadding"))
                     {
                         try
                         {
                             theme.horizontalPadding = DimenUtils.parseDimension(xml.nextText(), context.getResources().getDisplayMetrics());
                         }
                         catch (NumberFormatException ex)
                         {
                             LogUtils.logWarning(TAG, "Wrong format for dividerHeight");
                         }
                     }
                     else if (property.equals("lockscreenVerticalPadding"))
                     {
                         try
                         {
                             theme.lockscreenVerticalPadding = DimenUtils.parseDimension(xml.nextText(), context.getResources().getDisplayMetrics());
                         }
                         catch (NumberFormatException ex)
                         {
                             LogUtils.logWarning(TAG, "Wrong format for dividerHeight");
                         }
                     }
                     else if (property.equals("lockscreenHorizontalPadding"))
                     {
                         try
                         {
                             theme.lockscreenHorizontalPadding = DimenUtils.parseDimension(xml.nextText(), context.getResources().getDisplayMetrics());
                         }
                         catch (NumberFormatException ex)
                         {
                             LogUtils.logWarning(TAG, "Wrong format for dividerHeight");
                         }
                     }
                 }
			 }
		 }
		 catch (XmlPullParserException ex)
		 {
			 LogUtils.logError(TAG, "Error parsing theme : " + ex.getMessage());
			 // A partly filled theme is discarded, so callers get null rather than a half-built
			 // object.
			 return null;
		 }
		 catch (IOException ex)
		 {
			 LogUtils.logError(TAG, "Error accessing theme : " + ex.getMessage());
			 return null;
		 }
		 finally
		 {
			 xml.close();
		 }
		 return theme;
	 }
}
