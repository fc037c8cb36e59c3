package com.tallatix;

/** Resource ids that the older screens use under these names. */
public final class DimenIds {
    public static final int widgetExpandedMinHeight = R.dimen.widget_expanded_min_height;
}
