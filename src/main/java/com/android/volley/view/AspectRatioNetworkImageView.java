/*
 * A network image view that can size itself to a width-to-height ratio. The ratio comes from an
 * XML attribute in the constructor or from setAspectRatio. onMeasure uses it when one side is
 * wrap_content and the other is known, deriving the wrap_content side from the known one. A ratio
 * of 0, the default, leaves measuring to NetworkImageView.
 */
package com.android.volley.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;

import mobi.valremex.R;

public class AspectRatioNetworkImageView extends NetworkImageView {

    /**
     * Width divided by height; 0 means unset.
     */
    private float mAspectRatio;

    public AspectRatioNetworkImageView(Context context) {
        this(context, null);
    }

    public AspectRatioNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Views built in code have no attrs, so their ratio stays 0 until setAspectRatio is
        // called.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioNetworkImageView, 0, 0);
            if (typedArray != null) {
                mAspectRatio = typedArray.getFloat(R.styleable.AspectRatioNetworkImageView_arniv__aspectRatio, 0);
                // recycle hands the TypedArray back for reuse, so it must not be read afterwards.
                typedArray.recycle();
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final float ratio = getAspectRatio();

        // No op if ratio is not defined.
        if (ratio == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // getLayoutParams is used without a null check. The view therefore needs layout params
        // from a parent before it is measured.
        final ViewGroup.LayoutParams params = getLayoutParams();
        if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // The width follows the height.
            if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                final int height = MeasureSpec.getSize(heightMeasureSpec);
                // For example, a height of 400 and a ratio of 1.5 give a width of 600. The int
                // cast drops any fraction.
                setMeasuredDimension((int) (height * ratio), height);
            } else if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // With both sides wrap_content there is no known side to derive from, so normal
                // measuring runs.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                setMeasuredDimension((int) (params.height * ratio), params.height);
            }

        } else if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // The height follows the width.
            if (params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                final int width = MeasureSpec.getSize(widthMeasureSpec);
                // For example, a width of 600 and a ratio of 1.5 give a height of 400.
                setMeasuredDimension(width, (int) (width / ratio));
            } else {
                // In this branch params.width is neither wrap_content nor match_parent, so it is a
                // fixed pixel size.
                setMeasuredDimension(params.width, (int) (params.width / ratio));
            }

        } else {
            // When neither side is wrap_content, both sizes are given and the ratio is ignored.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
        // invalidate only schedules a redraw, not a new layout, so the new ratio takes effect on
        // the next measure pass.
        invalidate();
    }

    public float getAspectRatio() {
        return mAspectRatio;
    }

}
