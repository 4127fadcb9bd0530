package listeners;

import android.view.View;

/**
 * Base click listener for views. A click is handed to onClicked, onViewClick and onViewClicked;
 * subclasses override the one they use (or onClick itself).
 */
public abstract class ClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onClicked(v);
        onViewClick(v);
        onViewClicked(v);
    }

    public void onClicked(View v) {
    }

    public void onViewClick(View v) {
    }

    public void onViewClicked(View v) {
    }
}
