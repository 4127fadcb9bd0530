/*
 * Shows every bitmap the base network image view sets as a circular RoundedBitmapDrawable. The
 * shorter constructors chain to the three-argument one, using null attributes and style 0 by
 * default.
 */
package com.android.volley.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Network image view that shows its bitmap cropped to a circle.
 */
public class CircularNetworkImageView extends NetworkImageView {

    public CircularNetworkImageView(Context context) {
        this(context, null);
    }

    public CircularNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap goes straight to the base method, which clears the image without building
        // a drawable.
        if (bm == null) {
            super.setImageBitmap(null);
            return;
        }
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bm);
        // setCircular sets the corner radius to half the bitmap's shorter side, which produces the
        // circle.
        drawable.setCircular(true);
        setImageDrawable(drawable);
    }
}
