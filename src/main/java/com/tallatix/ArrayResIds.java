package com.tallatix;

/** Resource ids that the older screens use under these names. */
public final class ArrayResIds {
    public static final int quickUnlockPackages = R.array.quick_unlock_packages;
    public static final int tutorialPages = R.array.tutorial_pages;
    public static final int theme_values = R.array.themeArrayRes;
    public static final int theme_names = R.array.themeNamesArrayRes;
}
