/*
 * A compound view for one selectable option. It reads an icon, a label and an initial selected
 * flag from XML attributes, inflates a child layout that shows them, and swaps that child's
 * background between two drawables to show selection. The two attribute constructors run init,
 * which reads the attributes and then calls initView. The Context-only constructor runs neither,
 * so no child is inflated and setSelected has nothing to change.
 */
package mobi.valremex.nd;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import mobi.valremex.R;

public class NdGenderSelectionOption extends ConstraintLayout {

    public Drawable icon;
    public String label;
    public boolean selected;
    public View optionView;

    public NdGenderSelectionOption(Context context) {
        super(context);
    }

    public final void init(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.NdGenderSelectionOption, 0, 0);
        // Attributes are read only when the array has entries; otherwise icon and label stay null
        // and selected stays false. The recycle in finally releases the array even if a read
        // throws.
        if (a != null && a.length() > 0) {
            try {
                icon = a.getDrawable(R.styleable.NdGenderSelectionOption_option_icon);
                label = a.getString(R.styleable.NdGenderSelectionOption_option_label);
                selected = a.getBoolean(R.styleable.NdGenderSelectionOption_option_selected, false);
            } finally {
                a.recycle();
            }
        }
        initView(context);
    }

    public final void initView(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // The child is inflated without being attached so it can be filled in first and then added
        // once through addView.
        optionView = inflater.inflate(R.layout.nd_gender_selection_option, this, false);
        if (optionView != null) {
            ImageView iconView = optionView.findViewById(R.id.icon);
            iconView.setImageDrawable(icon);

            TextView labelTextView = optionView.findViewById(R.id.label);
            labelTextView.setText(label);

            // The starting background comes from the XML flag, so an option declared selected
            // starts highlighted.
            if (selected)
                optionView.setBackground(getResources().getDrawable(R.drawable.bg_option_item_selected));
            else
                optionView.setBackground(getResources().getDrawable(R.drawable.bg_option_item));
        }
        addView(optionView);
    }

    /**
     * Only the child's background changes here. The public selected field and super.setSelected
     * are not touched, so the field keeps the value read from XML.
     */
    @Override
    public void setSelected(boolean selected) {
        if (optionView != null) {
            if (selected) {
                optionView.setBackground(getResources().getDrawable(R.drawable.bg_option_item_selected));
            } else
                optionView.setBackground(getResources().getDrawable(R.drawable.bg_option_item));
        }
    }


    public NdGenderSelectionOption(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NdGenderSelectionOption(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
}
