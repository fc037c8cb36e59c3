package com.tallatix;

/** Resource ids that the older screens use under these names. */
public final class XmlIds {
    public static final int advancedPreferences = R.xml.old_advanced;
}
