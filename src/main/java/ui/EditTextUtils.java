package ui;

import android.graphics.Typeface;
import android.widget.EditText;

/**
 * Password fields: keeps the normal font after the password input type switched it to monospace.
 */
public abstract class EditTextUtils {

    public static void setup(EditText editText) {
        if (editText == null) return;
        editText.setTypeface(Typeface.DEFAULT);
    }
}
