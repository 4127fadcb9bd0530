/*
 * Builds AlertDialogs with a shared look. create styles each button the dialog has with the
 * builder's color resource, sizes the window to 90% of the activity's visible width on a white
 * background, and focuses an optional input field. Buttons that together overflow their row are
 * restacked vertically on their first layout. The last created dialog is kept through a static
 * weak reference so dismissCurrent can close it from anywhere, and the setter overrides only
 * narrow the return type so chained calls stay on this builder.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;

public class StyledAlertBuilder extends AlertDialog.Builder {

    /**
     * Used for the color lookup in styleButton and for measuring the visible display frame in
     * create; the constructor sets it only after applyDefaultColor has run.
     */
    public Activity activity;
    /**
     * Optional; when set before create, it receives focus and the dialog window's flags and
     * soft-input mode are changed.
     */
    public EditText input;
    /**
     * A color resource id, not a color value: styleButton resolves it through
     * getResources().getColor.
     */
    public int color;
    /**
     * Weak, so a closed dialog can still be garbage collected; get() may return null, which
     * dismissCurrent checks before casting.
     */
    public static WeakReference currentDialog;

    public StyledAlertBuilder(Activity context) {
        // Passes a fixed theme resource id to the base builder.
        super(context, 2132082701);
        this.applyDefaultColor();
        this.activity = context;
    }

    public static void dismissCurrent() {
        // Only a dialog that is still showing is dismissed; any exception thrown on the way is
        // reported to Crashlytics instead of propagating, and the reference is cleared in every
        // case.
        try {
            if (currentDialog != null && currentDialog.get() != null && ((Dialog) currentDialog.get()).isShowing())
                ((Dialog) currentDialog.get()).dismiss();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        currentDialog = null;
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        // Builds the dialog's views now so getButton can return the button views to style; a
        // button id the dialog lacks yields null, which styleButton skips.
        dialog.create();
        this.styleButton(dialog.getButton(-1));
        this.styleButton(dialog.getButton(-2));
        this.styleButton(dialog.getButton(-3));
        if (this.input != null) {
            this.input.requestFocus();
            dialog.getWindow().clearFlags(131080);
            dialog.getWindow().setSoftInputMode(5);
        }
        if (this.activity != null) {
            // Width is 90% of the visible frame, truncated to an int: a 1080 px frame gives 972
            // px, while height wraps the content.
            Rect r = new Rect();
            this.activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            Window window = dialog.getWindow();
            window.setBackgroundDrawableResource(android.R.color.white);
            window.setLayout((int) (r.width() * 0.9D), LayoutParams.WRAP_CONTENT);
        }

        // Replaces any earlier reference, so dismissCurrent only reaches the most recently created
        // dialog.
        currentDialog = new WeakReference(dialog);

        return dialog;
    }

    /**
     * Each styled button registers its own listener on the shared button row, so several may run;
     * each one removes itself after the first layout with a positive width, whether or not it
     * stacked the row.
     */
    public final void stackButtonsIfOverflow(final Button button) {
        if (!(button.getParent() instanceof LinearLayout)) {
            return;
        }
        final LinearLayout layout = (LinearLayout) button.getParent();
        layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                if (right - left <= 0) {
                    return;
                }
                int layoutWidth = layout.getWidth();
                int cumulativeButtonWidth = 0;
                for (int i = 0; i < layout.getChildCount(); i++) {
                    cumulativeButtonWidth += layout.getChildAt(i).getWidth();
                }
                // Stacks when the children's widths add up past the row width; for example buttons
                // of 250, 250 and 200 px in a 600 px row total 700 and get stacked.
                if (cumulativeButtonWidth > layoutWidth) {
                    // Stack the buttons.
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setPadding(layout.getPaddingLeft(), 0, layout.getPaddingRight(), layout.getPaddingBottom());
                    for (int i = 0; i < layout.getChildCount(); i++) {
                        if (layout.getChildAt(i) instanceof Button) {
                            Button button = (Button) layout.getChildAt(i);
                            button.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
                            params.width = LayoutParams.MATCH_PARENT;
                            params.gravity = Gravity.END;
                            button.setLayoutParams(params);
                        } else if (layout.getChildAt(i) instanceof Space ||
                                layout.getChildAt(i) instanceof androidx.legacy.widget.Space) {
                            // Space children are removed and i is stepped back so the child that
                            // shifts into slot i is not skipped.
                            layout.removeViewAt(i);
                            i--;
                        }
                    }
                }
                layout.removeOnLayoutChangeListener(this);
            }
        });
    }

    public final void styleButton(final Button button) {
        if (button != null) {
            // Needs activity to be set for the resource lookup; a null button is ignored.
            button.setTextColor(this.activity.getResources().getColor(this.color));
            stackButtonsIfOverflow(button);
        }
    }

    /**
     * Applies the same fixed color resource id that applyDefaultColor sets, for text views styled
     * outside the builder.
     */
    public static void applyTextColor(Context context, TextView textView){
        textView.setTextColor(context.getResources().getColor(2131099780));
    }

    /**
     * These overrides cast the base builder's return value, which is this builder, so chained
     * calls keep access to setColor.
     */
    @Override
    public StyledAlertBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return (StyledAlertBuilder) super.setPositiveButton(textId, listener);
    }

    @Override
    public StyledAlertBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return (StyledAlertBuilder) super.setPositiveButton(text, listener);
    }

    @Override
    public StyledAlertBuilder setTitle(int textId) {
        return (StyledAlertBuilder) super.setTitle(textId);
    }

    @Override
    public StyledAlertBuilder setTitle(CharSequence title) {
        return (StyledAlertBuilder) super.setTitle(title);
    }

    public final void applyDefaultColor() {
        this.setColor(2131099780);
    }

    /**
     * Takes a color resource id; it only affects buttons if set before create, and returns this
     * for chaining.
     */
    public StyledAlertBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    @Override
    public StyledAlertBuilder setMessage(int textId) {
        return (StyledAlertBuilder) super.setMessage(textId);
    }

    @Override
    public StyledAlertBuilder setMessage(CharSequence text) {
        return (StyledAlertBuilder) super.setMessage(text);
    }

    @Override
    public StyledAlertBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return (StyledAlertBuilder) super.setNegativeButton(textId, listener);
    }

    @Override
    public StyledAlertBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return (StyledAlertBuilder) super.setNegativeButton(text, listener);
    }
}
