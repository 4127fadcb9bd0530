/*
 * Resolves a theme attribute to a color in Compose code: colorResource takes a Context from the
 * composer, resolves the attribute against its theme and passes the resulting resource id to
 * l1.c_2.a for the color value.
 */
package ui.theme;

import android.content.Context;
import android.util.TypedValue;

import androidx.compose.ui.platform.j0_2;

import d0.l_2;
import d0.n_2;

import id.r_2;

@SuppressWarnings("all")
public abstract class ColorResources {

    public static final long colorResource(int colorAttrResId, l_2 composer, int changed) {
        composer.e(351400697);
        if (n_2.M()) {
            n_2.X(351400697, changed, -1, "com.example.resources.getColor (ColorUtils.kt:16)");
        }
        long color = l1.c_2.a(resolveThemeAttribute((Context) composer.Q(j0_2.g()), colorAttrResId).resourceId, composer,  0);
        if (n_2.M()) {
            n_2.W();
        }
        composer.M();
        return color;
    }

    public static final TypedValue  resolveThemeAttribute(Context context, int attrResId) {
        r_2.f(context, "<this>");
        TypedValue value = new TypedValue();
        // With resolveRefs true, attribute references are followed so resourceId names the final
        // resource; an unresolvable attribute leaves resourceId at 0.
        context.getTheme().resolveAttribute(attrResId, value, true);
        return value;    }
}
