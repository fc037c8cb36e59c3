// Part of the EdgeEffectOverride stand-in: sets the colour of a view's private edge glows (EdgeEffect, or the
// EdgeEffect inside a support EdgeEffectCompat).
package uk.co.androidalliance.edgeeffectoverride;

import android.widget.EdgeEffect;

import java.lang.reflect.Field;

final class EdgeEffectTint {

    static void tint(Object view, Class<?> owner, int color, String... fieldNames) {
        for (String name : fieldNames) {
            try {
                Object edge = field(owner, name).get(view);
                if (edge != null && !(edge instanceof EdgeEffect)) {
                    edge = field(edge.getClass(), "mEdgeEffect").get(edge);
                }
                if (edge != null) {
                    ((EdgeEffect) edge).setColor(color);
                }
            } catch (ReflectiveOperationException e) {
                // This platform names the glow otherwise: it keeps its own colour.
            }
        }
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
