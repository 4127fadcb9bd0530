/*
 * Transformation that the password fragment installs to show the typed password as it is, with no
 * handling of focus.
 */
package mobi.valremex.loginRegister;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

/** Leaves the text unchanged, so the password is shown in plain text. */
public class PasswordVisibilityTransformation
    implements TransformationMethod
{

    private final NdSteppedRegisterPasswordFragment passwordFragment;

    public PasswordVisibilityTransformation(NdSteppedRegisterPasswordFragment frag) {
        passwordFragment = frag;
    }

    @Override
    public CharSequence getTransformation(CharSequence charSequence, View view) {
        return charSequence;
    }

    /**
     * Nothing changes with focus, so the text stays visible whether or not the field is focused.
     */
    @Override
    public void onFocusChanged(View view, CharSequence charSequence, boolean focused, int direction, Rect rect) {
    }

}
