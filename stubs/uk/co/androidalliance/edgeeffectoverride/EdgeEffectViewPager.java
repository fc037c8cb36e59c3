// Stand-in for EdgeEffectOverride's EdgeEffectViewPager (uk.co.androidalliance:edgeeffectoverride), which is not
// served here: a support ViewPager whose over-scroll glow takes the colour given to setEdgeEffectColor.
package uk.co.androidalliance.edgeeffectoverride;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class EdgeEffectViewPager extends ViewPager {

    public EdgeEffectViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEdgeEffectColor(int color) {
        EdgeEffectTint.tint(this, ViewPager.class, color, "mLeftEdge", "mRightEdge");
    }
}
