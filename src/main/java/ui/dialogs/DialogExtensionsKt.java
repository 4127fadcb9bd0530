/*
 * Static helpers for converting dp to pixels, detecting the soft keyboard, checking activity and
 * fragment lifecycle, and showing or dismissing dialog fragments without letting lifecycle
 * exceptions escape. showDialog and showDialogReplacing tag each dialog with its class's simple
 * name and pass it to showDialogSafely. showDialogSafely does nothing once the activity is
 * finishing or destroyed.
 */
package ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.support.ProfileDialogListener;

import kotlin.math.MathKt;

public abstract class DialogExtensionsKt {

    /**
     * Scales by the display density; for example, 100 dp at a density of 2.0 gives 200.0 px.
     */
    public static final float dpToPx(Context receiver, float dp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                receiver.getResources().getDisplayMetrics());

    }

    /**
     * Tries a normal dismiss first and falls back to dismissAllowingStateLoss, which also works
     * after state has been saved. A null dialog is ignored, and a second failure is only reported.
     */
    public static final void dismissDialogSafely(Activity receiver, DialogFragment dialog) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                try {
                    dialog.dismissAllowingStateLoss();
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        }
    }

    public static final View getContentView(Activity receiver) {
        View findViewById = receiver.findViewById(android.R.id.content);
        return findViewById;
    }

    public static final boolean isKeyboardVisible(Activity receiver) {
        Rect r = new Rect();
        /* remove the top part of  the screen height
                 * to get the actual available display */
        getContentView(receiver).getWindowVisibleDisplayFrame(r);

        /* convert from dp to px and compare it to the height difference */
        float dpToPx = dpToPx(receiver, 100.0F);
        int thresholdPx = MathKt.roundToInt(dpToPx);
        // Example at density 2.0: the threshold is 200 px. A content height of 1800 with a visible
        // frame of 1100 gives a difference of 700, so the keyboard counts as visible.
        int heightDiff = getContentView(receiver).getHeight() - r.height();

        return heightDiff > thresholdPx;
    }

    public static final boolean isActivityGone(AppCompatActivity receiver) {
        if (!receiver.isDestroyed()) {
            if (!receiver.isFinishing()) {
                return false;
            }
        }
        return true;
    }

    public static final boolean isFragmentUnavailable(Fragment receiver) {
        return receiver.getActivity() == null || (receiver.isRemoving() || receiver.isDetached() || !receiver.isAdded());
    }

    public static final void showDialog(AppCompatActivity activity, DialogFragment dialog) {
        // Because the class name is the tag, a new dialog replaces any dialog of the same class
        // that is already showing.
        showDialogSafely(activity, activity.getSupportFragmentManager(), dialog, dialog.getClass().getSimpleName());
    }

    public static final void showDialogReplacing(AppCompatActivity activity, DialogFragment dialog, DialogFragment parent) {
        // The new dialog is linked to its parent only when both implement ProfileDialogListener;
        // otherwise it is shown without a parent.
        if (dialog instanceof ProfileDialogListener && parent != null && parent instanceof ProfileDialogListener) {
            ((ProfileDialogListener) dialog).setParentDialog((ProfileDialogListener) parent);
        }
        showDialogSafely(activity, activity.getSupportFragmentManager(), dialog, dialog.getClass().getSimpleName());
    }

    public static final void showDialogSafely(AppCompatActivity activity, FragmentManager fm, DialogFragment dialog, String TAG) {

        if (!isActivityGone(activity) && fm != null) {
            try {
                FragmentTransaction transaction = fm.beginTransaction();

                // Any fragment already under this tag is removed in the same transaction, so at
                // most one dialog per tag remains.
                Fragment previous = fm.findFragmentByTag(TAG);

                if (previous != null) {
                    transaction.remove(previous);
                }
                // show commits the transaction. If that throws, for example because state was
                // already saved, the fallback builds a fresh transaction and commits it with state
                // loss allowed.
                dialog.show(transaction, TAG);
            } catch (Exception e) {
                try {
                    FragmentTransaction transaction = fm.beginTransaction();

                    Fragment previous = fm.findFragmentByTag(TAG);

                    if (previous != null) {
                        transaction.remove(previous);
                    }
                    transaction.add(dialog, TAG);
                    transaction.commitAllowingStateLoss();
                } catch (IllegalStateException e2) {
                    // Logs whether the dialog was attached anyway, to give context to the recorded
                    // exception.
                    FirebaseCrashlytics.getInstance().log("isAdded : " + dialog.isAdded());
                    FirebaseCrashlytics.getInstance().recordException(e2);
                } catch (Exception e3) {
                    FirebaseCrashlytics.getInstance().recordException(e3);
                }
            }

        }
    }
}
