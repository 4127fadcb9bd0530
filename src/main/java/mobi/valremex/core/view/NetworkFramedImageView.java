package mobi.valremex.core.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * A Volley circular network image view that accepts frame and border setters but draws no frame,
 * so calls to them have no visible effect.
 */
public class NetworkFramedImageView extends com.android.volley.view.CircularNetworkImageView {

    public NetworkFramedImageView(Context context) {
        super(context);
    }

    public NetworkFramedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkFramedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The drawable is ignored.
     */
    public void setFrameDrawable(Drawable drawable) {
    }

    // No frame is drawn, so there is no border width to keep either.
    public void setBorderWidth(int width) {
    }
}
