/*
 * Defines the app's default text style from the primary color and the Roboto font family, and
 * exposes it through a getter.
 */
package ui.theme;

import b2.r_2;

import o1.f0_2;

public abstract class AppTypography {

    public static final f0_2 defaultTextStyle = new f0_2(AppColors.getPrimaryColor(), r_2.c(15), null, null, null, AppFonts.getRobotoFontFamily(), null, r_2.b(0.01), null, null, null, 0L, null, null, null, null, r_2.c(20), null, null, null, null, null,4128604, null);

    public static final f0_2 getDefaultTextStyle() {
        return defaultTextStyle;
    }
}
