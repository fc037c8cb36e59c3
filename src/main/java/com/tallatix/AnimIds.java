package com.tallatix;

/** Resource ids that the older screens use under these names. */
public final class AnimIds {
    public static final int animated_area_hide = R.anim.lockscreen_animated_area_hide;
    public static final int animated_area_show = R.anim.lockscreen_animated_area_show;
    public static final int unlock_hint_in = R.anim.lockscreen_unlock_hint_in;
    public static final int unlock_hint_out = R.anim.lockscreen_unlock_hint_out;
}
