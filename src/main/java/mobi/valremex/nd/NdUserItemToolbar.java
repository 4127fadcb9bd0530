/*
 * Custom ConstraintLayout that inflates a user-row layout and styles it according to a tint colour
 * read from XML attributes. The constructors that take attributes call readAttributes before
 * initView, because initView compares tintColor with colorAppTextDark to choose between two sets
 * of icons and text colours. The public setters then change visibility or the left icon of views
 * inside the inflated child, and do nothing while that child is null.
 */
package mobi.valremex.nd;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import mobi.valremex.R;
import mobi.valremex.core.view.NetworkFramedImageView;

/**
 * Holds the inflated row in itemView; setVisibilityOfItem, setLeftIconImageResource and
 * setUserInfoVisibility all look up views inside it.
 */
public class NdUserItemToolbar extends ConstraintLayout {
    public View itemView;
    /**
     * Filled from the first attribute of the NdUserItemToolbar styleable, with white as the
     * default; it stays 0 when readAttributes finds no attribute values.
     */
    public int tintColor;

    /**
     * This constructor neither reads attributes nor inflates, so itemView stays null and every
     * setter does nothing.
     */
    public NdUserItemToolbar(Context context) {
        super(context);
    }

    public NdUserItemToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initView(context);
    }

    public NdUserItemToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initView(context);
    }


    public final void initView(Context context) {

        // Inflated with attachToRoot false so that addView can attach it at the end; passing this
        // as parent still gives it layout params from this layout.
        itemView = LayoutInflater.from(context).inflate(R.layout.nd_user_item_toolbar, this, false);

        if (itemView != null) {
            ((NetworkFramedImageView) itemView.findViewById(R.id.verified)).setDefaultImageResId(R.drawable.avatar);


            // Only an exact match with colorAppTextDark selects the dark-text variant: light
            // messaging icon, active-user ellipse, and dark date, online and username text. Any
            // other tint, including the white default, takes the else branch.
            if (tintColor == getResources().getColor(R.color.colorAppTextDark)) {
                ((ImageView) itemView.findViewById(R.id.messageID)).setImageResource(R.drawable.messaging_light);
                // The live icon is hidden in both branches even though its image is set;
                // setUserInfoVisibility can show it again.
                itemView.findViewById(R.id.liveID).setVisibility(GONE);
                ((ImageView) itemView.findViewById(R.id.liveID)).setImageResource(R.drawable.live_icon_called);
                ((TextView) itemView.findViewById(R.id.dateID)).setTextColor(getResources().getColor(R.color.colorAppTextDark));
                ((ImageView) itemView.findViewById(R.id.usershape)).setImageResource(R.drawable.ellipse_active_user);
                ((TextView) itemView.findViewById(R.id.onlineID)).setTextColor(getResources().getColor(R.color.colorAppTextDark));
                ((TextView) itemView.findViewById(R.id.username)).setTextColor(getResources().getColor(R.color.colorAppTextDark));
            } else {
                // In this variant the username is hidden, the icons switch to their dark and item
                // versions, and the online text uses the light colour.
                itemView.findViewById(R.id.username).setVisibility(GONE);
                ((ImageView) itemView.findViewById(R.id.messageID)).setImageResource(R.drawable.messaging_dark);
                itemView.findViewById(R.id.liveID).setVisibility(GONE);
                ((ImageView) itemView.findViewById(R.id.liveID)).setImageResource(R.drawable.live_icon_called);
                ((ImageView) itemView.findViewById(R.id.usershape)).setImageResource(R.drawable.ellipse_item_user);
                ((TextView) itemView.findViewById(R.id.onlineID)).setTextColor(getResources().getColor(R.color.colorAppTextLight));
            }

        }

        addView(itemView);
    }

    /**
     * Must run before initView, since initView branches on the tintColor set here.
     */
    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.NdUserItemToolbar, 0, 0);

        // A null or empty array is skipped, leaving tintColor unchanged.
        if (typedArray != null && typedArray.length() > 0) {
            try {
                // Index 0 is the first attribute declared in the styleable; recycle sits in
                // finally so the array is returned even if getColor throws.
                tintColor = typedArray.getColor(0, Color.WHITE);
            } finally {
                typedArray.recycle();
            }
        }
    }

    /**
     * elementId must name a view inside the inflated row; findViewById returns null for any other
     * id.
     */
    public void setVisibilityOfItem(int elementId, int visibility) {
        if (itemView != null)
            itemView.findViewById(elementId).setVisibility(visibility);
    }

    public void setLeftIconImageResource(int imageRes) {
        if (itemView != null)
            ((ImageView) itemView.findViewById(R.id.usershape)).setImageResource(imageRes);
    }

    /**
     * Shows or hides the online, lastonlinedate, liveID and messageID views together.
     */
    public void setUserInfoVisibility(int visibility) {
        if (itemView != null) {
            itemView.findViewById(R.id.online).setVisibility(visibility);
            itemView.findViewById(R.id.lastonlinedate).setVisibility(visibility);
            itemView.findViewById(R.id.liveID).setVisibility(visibility);
            itemView.findViewById(R.id.messageID).setVisibility(visibility);
        }
    }

}
