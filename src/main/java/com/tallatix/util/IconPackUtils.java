/*
 * Finds installed launcher icon packs and looks up a themed icon for an app inside one.
 * getIconForPackage resolves the app's launch component and gets an appfilter parser for the pack,
 * trying the compiled XML resource first and the assets file second. It then scans for an item
 * whose component matches and loads the named drawable from the pack's resources. Each failure
 * along the way is logged and yields null.
 */
package com.tallatix.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class IconPackUtils {

	public static Drawable getIconForPackage(Context context, String iconPack, String packageName) {
		PackageManager pm = context.getPackageManager();
		Drawable iconDrawable = null;
		Resources iconPackResources = getIconPackResources(context, iconPack);
		if (iconPackResources == null) {
			return null;
		}
		Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
		if (launchIntent == null) {
			LogUtils.logError("IconPackUtils", "No launch intent for package : " + packageName);
			return null;
		}
		// ComponentName.toString() gives the "ComponentInfo{package/class}" form, which is
		// compared with each item's component attribute without regard to case.
		String componentName = launchIntent.getComponent().toString();
		XmlPullParser parser = getAppFilterParser(context, iconPack);
		if (parser == null) {
			return null;
		}
		// Stays empty when no item matches.
		String drawable = "";
		try {
			int eventType = parser.getEventType();

			// The scan does not stop at a match, so when several items name the same component,
			// the last one's drawable wins.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equalsIgnoreCase("item")) {
						if (parser.getAttributeValue(null, "component") != null) {
							if (parser.getAttributeValue(null, "component").equalsIgnoreCase(componentName)) {
								drawable = parser.getAttributeValue(null, "drawable");
								LogUtils.logInfo("IconPackUtils", "Icon found for package : " + packageName + ", drawable : " + drawable);
							}
						}
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			LogUtils.logError("IconPackUtils", "Unable to parse appfilter file : " + e.getMessage());
			return iconDrawable;
		} catch (IOException e) {
			LogUtils.logError("IconPackUtils", "Unable to find appfilter file : " + e.getMessage());
			return iconDrawable;
		} finally {
			// Runs on every exit from the scan, including the early returns in the catch blocks.
			if (parser instanceof XmlResourceParser) ((XmlResourceParser) parser).close();
		}

		// The name is resolved in the pack's own package; an identifier of 0 means the pack has no
		// drawable by that name.
		int drawableId = iconPackResources.getIdentifier(drawable, "drawable", iconPack);
		if (drawableId != 0) {
			iconDrawable = iconPackResources.getDrawable(drawableId);
		} else {
			LogUtils.logInfo("IconPackUtils", "No icon found for package : " + packageName);
		}
		return iconDrawable;
	}
	
	/**
	 * Collects packages that declare activities for any of three launcher theme actions. A pack
	 * that answers more than one action is listed once, at its first position in the order ADW,
	 * GO, Apex.
	 */
	public static List<String> getIconPackPackages(Context context) {
		PackageManager pm = context.getPackageManager();
		List<String> iconPacks = new ArrayList<String>();
		List<ResolveInfo> adwActivities = pm.queryIntentActivities(new Intent("org.adw.launcher.THEMES"), PackageManager.GET_META_DATA);
		List<ResolveInfo> goActivities = pm.queryIntentActivities(new Intent("com.gau.go.launcherex.theme"), PackageManager.GET_META_DATA);
		List<ResolveInfo> apexActivities = pm.queryIntentActivities(new Intent("com.anddoes.launcher.THEME"), PackageManager.GET_META_DATA);

		for (ResolveInfo ri : adwActivities) {
			if (!iconPacks.contains(ri.activityInfo.packageName)) {
				iconPacks.add(ri.activityInfo.packageName);
				LogUtils.logDebug("IconPackUtils", "New ADW icon pack found : " + ri.activityInfo.packageName);
			}
		}
		for (ResolveInfo ri : goActivities) {
			if (!iconPacks.contains(ri.activityInfo.packageName)) {
				iconPacks.add(ri.activityInfo.packageName);
				LogUtils.logDebug("IconPackUtils", "New GO Launcher icon pack found : " + ri.activityInfo.packageName);
			}
		}
		for (ResolveInfo ri : apexActivities) {
			if (!iconPacks.contains(ri.activityInfo.packageName)) {
				iconPacks.add(ri.activityInfo.packageName);
				LogUtils.logDebug("IconPackUtils", "New APEX icon pack found : " + ri.activityInfo.packageName);
			}
		}
		return iconPacks;
	}

	/**
	 * Returns a parser already advanced one event past the document start, so the caller's first
	 * getEventType sees the root tag. The assets file is tried only when the xml resource does not
	 * exist. If the resource exists but fails to read or parse, null is returned without trying
	 * the assets.
	 */
	private static XmlPullParser getAppFilterParser(Context context, String iconPack) {
		Resources iconPackResources = getIconPackResources(context, iconPack);
		if (iconPackResources == null) {
			return null;
		}
		XmlPullParser parser = null;
		try {
			int resourceId = iconPackResources.getIdentifier("appfilter", "xml", iconPack);
			if (resourceId != 0) {
				parser = iconPackResources.getXml(resourceId);
				parser.next();
			}
		} catch (IOException e) {
			LogUtils.logDebug("IconPackUtils", "Unable to find appfilter file in xml resources : " + e.getMessage());
			return null;
		} catch (XmlPullParserException e) {
			LogUtils.logError("IconPackUtils", "Unable to parse appfilter file : " + e.getMessage());
			return null;
		}
		try {
			// Fall back to the appfilter file in the assets
			if (parser == null) {
				InputStream appFilterStream = iconPackResources.getAssets().open("appfilter.xml");
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				parser = factory.newPullParser();
				parser.setInput(appFilterStream, "utf-8");
				parser.next();
			}
		} catch (IOException e) {
			LogUtils.logDebug("IconPackUtils", "Unable to find appfilter file in assets : " + e.getMessage());
		} catch (XmlPullParserException e) {
			LogUtils.logError("IconPackUtils", "Unable to parse appfilter file : " + e.getMessage());
		}
		return parser;
	}

	/**
	 * Loads another installed app's Resources through the package manager; a pack that is not
	 * installed is logged and gives null. getIconForPackage reaches this twice: once directly and
	 * once through getAppFilterParser.
	 */
	private static Resources getIconPackResources(Context context, String iconPackPackage) {
		PackageManager pm = context.getPackageManager();
		Resources iconPackResources = null;
		try {
			iconPackResources = pm.getResourcesForApplication(iconPackPackage);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.logError("IconPackUtils", "Unable to load resources from icon pack : " + e);
		}
		return iconPackResources;
	}
}
