/*
 * Builds three font families, one each for the "roboto", "roboto_bold" and "roboto_black" fonts,
 * all sharing one provider set up with the Google Play services fonts authority and package. Each
 * family combines two entries made by e_2.b and e_2.a from the same font and provider. Only
 * robotoFontFamily has a getter.
 */
package ui.theme;

import t1.a0_2;
import t1.j_2;
import t1.k_2;
import t1.m_2;
import t1.v_2;

import u1.e_2;

public abstract class AppFonts {

    public static final u1.c_2.a_2 fontProvider = new u1.c_2.a_2("com.google.android.gms.fonts", "com.google.android.gms",  2130903040);

    public static final u1.c_2 robotoFont = new u1.c_2("roboto", false, 2, null);
    public static final u1.c_2 robotoBoldFont  = new u1.c_2("roboto_bold", false, 2, null);
    public static final u1.c_2 robotoBlackFont  = new u1.c_2("roboto_black", false, 2, null);

    /**
     * Static fields initialize in textual order, so the provider and font fields must stay
     * declared above the families that read them.
     */
    public static final k_2 robotoFontFamily = m_2.a(new j_2[] {
            e_2.b(robotoFont, fontProvider, a0_2.b.e(), 0, 8, null),
            e_2.a(robotoFont, fontProvider, a0_2.b.b(), v_2.b.a())

    });

    public static k_2 getRobotoFontFamily() { return robotoFontFamily; }

    public static final k_2 robotoBlackFontFamily = m_2.a(new j_2[] {
            e_2.b(robotoBlackFont, fontProvider, a0_2.b.e(), 0, 8, null),
            e_2.a(robotoBlackFont, fontProvider, a0_2.b.b(), v_2.b.a())

    });

    public static final k_2 robotoBoldFontFamily = m_2.a(new j_2[] {
            e_2.b(robotoBoldFont, fontProvider, a0_2.b.e(), 0, 8, null),
            e_2.a(robotoBoldFont, fontProvider, a0_2.b.b(), v_2.b.a())

    });

}
