/*
 * A base fragment that shows and dismisses dialogs without throwing, and hands out handlers whose
 * pending work is dropped on detach. onCreate passes non-null arguments to the onExtractArguments
 * hook, so subclasses read them in one place. Each handler from requestLifecycleSafeHandler is
 * tracked and cleared in onDetach. The dialog methods check isAdded or isUnavailable, fall back to
 * commitAllowingStateLoss or dismissAllowingStateLoss, and record failures through the
 * configuration manager's exception logger instead of throwing.
 */
package tr.com.pelmelin.videochat.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Iterator;

import tr.com.pelmelin.videochat.VideoChatConfigurationManager;

/**
 * Provides additional methods that performs actions in a life cycle safe manner
 */

public class LifecycleSafeFragment extends BaseVideoChatFragment {

    /**
     * Filled by both requestLifecycleSafeHandler overloads and emptied by
     * clearLifecycleSafeHandlers.
     */
    private final ArrayList<Handler> lifecycleSafeHandlers = new ArrayList<>();

    @CallSuper
    @Override
    public void onDetach() {
        // Cleared before super.onDetach, so posted work that touches the fragment cannot run after
        // it leaves its activity.
        clearLifecycleSafeHandlers();

        super.onDetach();
    }

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hook runs only when arguments exist; with none, subclass fields keep their defaults.
        if (getArguments() != null) {
            onExtractArguments(getArguments());
        }
    }

    /**
     * Extracts arguments from the bundle in {@link LifecycleSafeFragment#onCreate(Bundle)}
     */
    public void onExtractArguments(Bundle args) {

    }

    /**
     * Removing callbacks with a null token drops every pending runnable and message. Each handler
     * also leaves the list, so it still accepts new posts but is no longer cleared on detach.
     */
    public void clearLifecycleSafeHandlers() {
        final Iterator<Handler> iterator = lifecycleSafeHandlers.iterator();
        while (iterator.hasNext()) {
            Handler handler = iterator.next();

            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            iterator.remove();
        }
    }

    /**
     * Shows the dialog in a life-cycle safe way
     */
    public void showDialog(FragmentManager fragmentManager, DialogFragment dialog) {
        // The tag defaults to the dialog's simple class name, so two dialogs of the same class
        // replace each other.
        showDialog(fragmentManager, dialog, dialog.getClass().getSimpleName());
    }

    /**
     * getChildFragmentManager throws when the fragment is not added, hence the guard plus the
     * catch.
     */
    public void showDialog(DialogFragment dialogFragment) {
        try {
            if (isAdded()) {
                showDialog(getChildFragmentManager(), dialogFragment);
            }
        } catch (Exception e) {
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
        }
    }

    public void dismissDialog(DialogFragment dialog) {

        // Only a visible dialog is dismissed. dismiss can throw once state is saved, so the
        // fallback dismissAllowingStateLoss accepts losing that state.
        if (dialog != null && dialog.isVisible()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                try {
                    dialog.dismissAllowingStateLoss();
                } catch (Exception e1) {
                    VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e1);
                }
            }
        }
    }

    /**
     * Shows the dialog in a life-cycle safe way
     */
    @SuppressWarnings("NewApi")
    public void showDialog(FragmentManager fragmentManager, DialogFragment dialog, String tag) {
        // Does nothing for a null dialog or while the fragment is unavailable.
        if (dialog != null && !isUnavailable()) {
            try {
                final FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Removing the old fragment with the same tag in the same transaction that show
                // commits keeps one dialog per tag.
                final Fragment prev = fragmentManager.findFragmentByTag(tag);

                if (prev != null) {
                    transaction.remove(prev);
                }

                dialog.show(transaction, tag);
            } catch (Exception e) {
                // If the normal show throws, a fresh transaction adds the dialog with
                // commitAllowingStateLoss, which does not fail when state has already been saved.
                try {
                    FragmentTransaction trans = fragmentManager.beginTransaction();
                    trans.add(dialog, tag);
                    trans.commitAllowingStateLoss();
                } catch (IllegalStateException e1) {
                    // Logs whether the dialog reports itself added before recording the exception.
                    VideoChatConfigurationManager.getInstance().getExceptionLogger().log("isAdded : " + dialog.isAdded());

                    VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e1);
                } catch (Exception e1) {
                    VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e1);
                }
            }
        }
    }

    /**
     * Shows the dialog in a life-cycle safe way
     */
    public void showDialog(DialogFragment dialog, String tag) {
        try {
            if (isAdded()) {
                showDialog(getChildFragmentManager(), dialog, tag);
            }
        } catch (Exception e) {
            VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
        }
    }

    /**
     * Gets the non-null context from the activity or the application's context
     */
    public Context getNonNullContext() {
        // Falls back in order: the fragment's context, then the activity, then the application
        // context held by the configuration manager.
        Context context = getContext();
        if (context == null) {
            context = getActivity();
        }

        if (context == null) {
            context = VideoChatConfigurationManager.getInstance().getApplicationContext();
        }

        return context;
    }

    /**
     * Checks whether if the fragment is unavailable or not
     */
    public boolean isUnavailable() {
        Activity activity = getActivity();
        // True when there is no activity, or the activity is finishing, or the fragment is being
        // removed or is detached.
        return activity == null || activity.isFinishing() || isRemoving() || isDetached();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true for every back press unless a subclass overrides it.
        return true;
    }

    /**
     * The handler is tracked, so onDetach removes anything still pending on it.
     */
    public Handler requestLifecycleSafeHandler(Looper looper) {
        final Handler handler = new Handler(looper);
        lifecycleSafeHandlers.add(handler);

        return handler;
    }

    public Handler requestLifecycleSafeHandler() {
        // Uses the calling thread's looper, so it only works on a thread that has one.
        final Handler handler = new Handler(Looper.myLooper());
        lifecycleSafeHandlers.add(handler);

        return handler;
    }
}
