/*
 * Preference row with custom title, two summaries, start and end icons, and top and bottom
 * dividers. The two-argument constructor reads these from XML attributes. `onBindViewHolder`
 * copies them into the row's views, making a view visible only when its value is non-null; the
 * dividers always get their stored visibility. The other constructors read no attributes, so text
 * and icons stay null. Their dividers keep the int default 0, which equals `View.VISIBLE`.
 */
package mobi.valremex.preferences.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import mobi.valremex.R;
import mobi.valremex.app.CoreApplication;

public class NdPreference extends Preference {

    public TextView titleView;
    public String title;
    public String secondarySummary;
    public String summary;
    public Drawable startIcon;
    public Drawable endIcon;
    public int topDividerVisibility;
    public int bottomDividerVisibility;

    public NdPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {

        // Divider visibility is applied on every bind, unlike the null-guarded fields below.
        holder.findViewById(R.id.nd_ll_preferences_top_divider).setVisibility(topDividerVisibility);
        holder.findViewById(R.id.nd_dl_preferences_divider_bottom).setVisibility(bottomDividerVisibility);
        if (summary != null) {
            TextView summaryText = (TextView) holder.findViewById(R.id.nd_tv_preferences_summary);
            summaryText.setVisibility(View.VISIBLE);
            summaryText.setText(summary);
        }

        if (secondarySummary != null) {
            // This secondary summary is looked up through `itemView`, while the other views are
            // looked up through the holder.
            TextView secondarySummaryText = (TextView) holder.itemView.findViewById(R.id.nd_tv_preferences_secondary_summary);
            secondarySummaryText.setVisibility(View.VISIBLE);
            secondarySummaryText.setText(secondarySummary);
        }

        if (title != null) {
            titleView = (TextView) holder.findViewById(R.id.nd_tv_preferences_title);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        if (startIcon != null) {
            holder.findViewById(R.id.nd_fl_notifications_preference_icon_container).setVisibility(View.VISIBLE);
            final ImageView startIconView = (ImageView) holder.findViewById(R.id.nd_iv_preferences_preference_icon);
            startIconView.setImageDrawable(startIcon);
            startIconView.setVisibility(View.VISIBLE);
            // When the `is_right_to_left` integer resource equals -1, the icon is turned 180
            // degrees on both the X and Y axes.
            if (CoreApplication.getInstance().getResources().getInteger(R.integer.is_right_to_left) == -1) {
                startIconView.setRotationX(180f);
                startIconView.setRotationY(180f);
            }
        }

        if (endIcon != null) {
            final ImageView endIconView = (ImageView) holder.findViewById(R.id.nd_iv_preferences_info_icon);
            endIconView.setImageDrawable(endIcon);
            // The end icon takes its layout direction from the locale before the same rotation
            // rule is applied.
            endIconView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            endIconView.setVisibility(View.VISIBLE);
            if (CoreApplication.getInstance().getResources().getInteger(R.integer.is_right_to_left) == -1) {
                endIconView.setRotationX(180f);
                endIconView.setRotationY(180f);
            }
        }

        // The base binding runs after the custom views are filled.
        super.onBindViewHolder(holder);
    }

    public NdPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index in the NdPreference styleable array. 5 is the title, 4 the
        // secondary summary, 1 the summary, 2 and 3 the start and end icons, and 6 and 0 the top
        // and bottom dividers, which default to GONE.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NdPreference);
        title = a.getString(5);
        secondarySummary = a.getString(4);
        summary = a.getString(1);
        startIcon = a.getDrawable(2);
        endIcon = a.getDrawable(3);
        topDividerVisibility = a.getInt(6, View.GONE);
        bottomDividerVisibility = a.getInt(0, View.GONE);
        a.recycle();
    }

    public NdPreference(Context context) {
        super(context);
    }
}
