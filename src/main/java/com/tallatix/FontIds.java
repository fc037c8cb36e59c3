package com.tallatix;

/** Resource ids that the older screens use under these names. */
public final class FontIds {
    public static final int clock_regular = R.raw.font_roboto_thin;
    public static final int clockFont = R.raw.font_roboto_thin;
    public static final int clock_light = R.raw.font_roboto_thin;
    public static final int clock_label = R.raw.font_roboto_thin;
}
