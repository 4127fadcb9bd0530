package ui.theme;

import t0.g2_2;

@SuppressWarnings("all")
public abstract class AppColors {

    public static final long lightAccent = g2_2.c(4294917280L);

    public static final long accentCyan = g2_2.c(4278251775L);

    public static final long accentBlue = g2_2.c(4280850175L);

    public static final long accentDeep   = g2_2.c(4281148220L);

    public static final long shadow =  g2_2.c(3018649328L);

    /** primary color of the app */
    public static final long primary = accentDeep;
    public static final long primaryAlt = accentBlue;

    public static final long secondary = g2_2.c(4278250390L);

    public static final long onSurface = g2_2.c(4284585453L);

    public static final long overlay = g2_2.b(352321535);

    /** 表面颜色 */

    public static final long surface = g2_2.b(1728053247);

    public static final long errorLight = lightAccent;

    public static final long error = g2_2.c(4294933849L);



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
