// Stand-in for EdgeEffectOverride's EdgeEffectScrollView (uk.co.androidalliance:edgeeffectoverride), which is not
// served here: a ScrollView whose over-scroll glow takes the colour given to setEdgeEffectColor.
package uk.co.androidalliance.edgeeffectoverride;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class EdgeEffectScrollView extends ScrollView {

    public EdgeEffectScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEdgeEffectColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            super.setEdgeEffectColor(color);
        } else {
            EdgeEffectTint.tint(this, ScrollView.class, color, "mEdgeGlowTop", "mEdgeGlowBottom");
        }
    }
}
