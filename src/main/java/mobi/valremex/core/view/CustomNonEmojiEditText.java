/*
 * An edit text that rejects any inserted text containing a character of the Unicode type "other
 * symbol" or a surrogate half, and optionally caps the text length. Each constructor reads the
 * max-length attribute where it has attributes and then installs the filters with applyFilters.
 */
package mobi.valremex.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;

import mobi.valremex.R;

public class CustomNonEmojiEditText extends AppCompatEditText {

    /**
     * A positive value adds a LengthFilter. The value is -1 when the attribute is absent and 0
     * after the one-argument constructor, and both leave the length uncapped. Changing it later
     * has no effect until applyFilters runs again.
     */
    public int maxLength;

    public CustomNonEmojiEditText(@NonNull Context context) {
        super(context);
        applyFilters();
    }

    public CustomNonEmojiEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomNonEmojiEditText);

        maxLength = a.getInteger(0, -1);

        a.recycle();

        applyFilters();
    }

    public CustomNonEmojiEditText(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomNonEmojiEditText);

        maxLength = a.getInteger(0, -1);

        a.recycle();

        applyFilters();
    }

    /**
     * setFilters replaces the whole filter array, so filters set earlier, including any TextView
     * set up from its own attributes, are dropped.
     */
    public final void applyFilters() {
        // The character filter goes first, so rejected input is discarded before the length filter
        // counts it.
        List<InputFilter> filterList = new ArrayList<>();

        //add filter
        filterList.add(new ControlCharFilter());

        //if text length set
        if (maxLength > 0) {
            //add filter
            filterList.add(new InputFilter.LengthFilter(maxLength));
        }

        InputFilter[] filters = filterList.toArray(new InputFilter[filterList.size()]);

        setFilters(filterList.toArray(filters));
    }

    public class ControlCharFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.OTHER_SYMBOL ||
                        type == Character.SURROGATE) {
                    // Returning an empty string drops the entire inserted range, not just the
                    // offending character. For example, a pasted string with one symbol character
                    // in it inserts nothing.
                    return "";
                }
            }
            // Returning null tells the framework to keep the source text unchanged.
            return null;
        }
    }
}
