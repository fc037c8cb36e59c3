package com.tallatix;

/** Resource ids that the older screens use under these names. */
public final class AnimationIds {
    public static final int shortcutUndim = R.anim.lockscreen_shortcut_undim;
    public static final int imageAnimation = R.anim.upgrade_image_in;
    public static final int textAnimation = R.anim.upgrade_text_in;
}
