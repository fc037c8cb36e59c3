// Stand-in for an EdgeEffectOverride-style vertical pager (not served here): castorflex's VerticalViewPager whose
// over-scroll glow takes the colour given to setEdgeEffectColor.
package uk.co.androidalliance.edgeeffectoverride;

import android.content.Context;
import android.util.AttributeSet;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

public class EdgeEffectVerticalViewPager extends VerticalViewPager {

    public EdgeEffectVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEdgeEffectColor(int color) {
        EdgeEffectTint.tint(this, VerticalViewPager.class, color, "mTopEdge", "mBottomEdge");
    }
}
