// Stand-in for the changelog dialog library of com.velnotix (not served): showDialog() shows the releases
// listed in R.xml.changelog in a dialog, with com.velnotix.R's ids.
package com.velnotix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class ChangeLog {

    private final Context context;

    public ChangeLog(Context context) {
        this.context = context;
    }

    /** Shows the changelog: each release's version, then its changes. */
    public void showDialog() {
        StringBuilder text = new StringBuilder();
        XmlResourceParser xml = context.getResources().getXml(R.xml.changelog);
        try {
            for (int event = xml.next(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                if (xml.getName().equals("release")) {
                    text.append(text.length() > 0 ? "\n" : "").append(xml.getAttributeValue(null, "version")).append('\n');
                } else if (xml.getName().equals("change")) {
                    text.append("\u2022 ").append(xml.nextText()).append('\n');
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        } finally {
            xml.close();
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.changelog_title)
                .setMessage(text.toString().trim())
                .setPositiveButton(R.string.changelog_close, null)
                .show();
    }
}
