/*
 * Switch variant of the custom preference row, using the same NdPreference attribute set. The
 * two-argument constructor reads the summary, secondary summary, divider visibility and icon.
 * `onBindViewHolder` lets the base class bind first, then shows the custom switch and syncs it to
 * `isChecked()`. The setters change the summary and top divider for the next bind. With the
 * three-argument constructor nothing is read, so the dividers keep the value 0, which is
 * `View.VISIBLE`.
 */
package mobi.valremex.preferences.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

import mobi.valremex.R;

public class NdSwitchPreference extends SwitchPreferenceCompat {

    public String summaryText;
    public Drawable icon;
    public String secondarySummary;
    public int iconVisibility;
    public int bottomDividerVisibility;
    public int topDividerVisibility;
    public SwitchCompat switchWidget;


    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The base binding runs first so the custom values below are applied last.
        super.onBindViewHolder(holder);
        switchWidget = (SwitchCompat) holder.itemView.findViewById(R.id.nd_s_preference_switch);
        switchWidget.setVisibility(View.VISIBLE);
        // The custom switch is set from the stored checked state on each bind, so a recycled row
        // shows the current value.
        switchWidget.setChecked(isChecked());
        holder.findViewById(R.id.nd_ll_preferences_top_divider).setVisibility(topDividerVisibility);
        holder.findViewById(R.id.nd_dl_preferences_divider_bottom).setVisibility(bottomDividerVisibility);
        // The `summaryText` local below shadows the field, which is why the field is read through
        // `this`.
        if (summaryText != null) { 
            TextView summaryText = (TextView) holder.itemView.findViewById(R.id.nd_tv_preferences_summary);
            summaryText.setVisibility(View.VISIBLE);
            summaryText.setText(this.summaryText);
        }

        if (secondarySummary != null) {
            TextView secondarySummaryText = (TextView) holder.itemView.findViewById(R.id.nd_tv_preferences_secondary_summary);
            secondarySummaryText.setVisibility(View.VISIBLE);
            secondarySummaryText.setText(secondarySummary);
        }

        if (icon != null) {
            holder.findViewById(R.id.nd_fl_notifications_preference_icon_container).setVisibility(View.VISIBLE);
            final ImageView iconView = (ImageView) holder.findViewById(R.id.nd_iv_preferences_preference_icon);
            iconView.setImageDrawable(icon);
            iconView.setVisibility(View.VISIBLE);
        }
    }

    public NdSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NdPreference);
        summaryText = a.getString(1);
        secondarySummary = a.getString(4);
        // Indexes 0 and 6 are the bottom and top dividers, and both default to GONE when the
        // attribute is absent.
        bottomDividerVisibility = a.getInteger(0, View.GONE);
        topDividerVisibility = a.getInteger(6, View.GONE);
        icon = a.getDrawable(2);
        // `iconVisibility` is set only when an icon attribute is present and otherwise keeps 0.
        if (icon != null) iconVisibility = View.VISIBLE;
        a.recycle();
    }

    public NdSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The new summary appears on the next bind of the row.
     */
    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }

    public void setTopDividerVisibility(int visibility) {
        this.topDividerVisibility = visibility;
    }
}
