/*
 * An edit text that notifies a listener when the Back key reaches it before the input method
 * handles the key. The key is never consumed here.
 */
package mobi.valremex.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomStoryEditText extends AppCompatEditText {

    public BackPressListener backListener;

    public CustomStoryEditText(Context context) {
        super(context);
    }

    public CustomStoryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomStoryEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent evt) {
        //if back is pressed
        if (evt.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (backListener != null) {
                backListener.onEditTextBackPressed();
            }
        }
        // Returning false lets the input method and normal key handling still receive the Back
        // key.
        return false;
    }

    //set listener
    public void setListener(BackPressListener listener) {
        // Passing null stops notifications.
        this.backListener = listener;
    }

    public interface BackPressListener {
        void onEditTextBackPressed();
    }
}
