/*
 * Compose color palette for the app, with each color stored as a packed long built by
 * ColorKt.Color. Several roles alias base colors: primary uses accentDeep, primaryAlt uses
 * accentBlue and errorLight uses lightAccent. The getters expose the surface, onSurface, primary
 * and secondary roles.
 */
package ui.theme;

import androidx.compose.ui.graphics.ColorKt;

@SuppressWarnings("all")
public abstract class AppColors {

    public static final long lightAccent = ColorKt.Color(4294917280L);

    public static final long accentCyan = ColorKt.Color(4278251775L);

    public static final long accentBlue = ColorKt.Color(4280850175L);

    public static final long accentDeep   = ColorKt.Color(4281148220L);

    public static final long shadow =  ColorKt.Color(3018649328L);

    /** primary color of the app */
    public static final long primary = accentDeep;
    /**
     * An alias holds the same value, so changing accentBlue also changes primaryAlt.
     */
    public static final long primaryAlt = accentBlue;

    public static final long secondary = ColorKt.Color(4278250390L);

    public static final long onSurface = ColorKt.Color(4284585453L);

    /**
     * This int literal selects the Color(Int) overload rather than the Long one.
     */
    public static final long overlay = ColorKt.Color(352321535);

    /** 表面颜色 */

    public static final long surface = ColorKt.Color(1728053247);

    public static final long errorLight = lightAccent;

    public static final long error = ColorKt.Color(4294933849L);



    public static final long getSurfaceColor() {
        return surface;
    }

    public static final long getOnSurfaceColor() {
        return onSurface;
    }

    public static final long getPrimaryColor() {
        return primary;
    }

    public static final long getSecondaryColor() {
        return secondary;
    }
}
