/*
 * A TextView that paints its text with a two-colour linear gradient and can stroke a rounded
 * border with a second gradient. Colours, angle, radius and width come from XML attributes, except
 * in the layout editor, or from the public setters. updateGradients builds both shaders; it runs
 * when layout bounds change and from each colour setter. onLayout also insets the border rectangle
 * by half the stroke, and onDraw strokes that rectangle over the drawn text.
 */
package mobi.valremex.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import mobi.valremex.R;

public class GradientTextView extends TextView
{
	public int startColor, endColor;
	public String gradientAngle = "0";
    public int borderStartColor, borderEndColor ;
    public int borderWidth , borderRadius ;
    /**
     * Field initialisers run while borderWidth is still 0, so this starts at 0 until
     * readAttributes or setBorderWidth recomputes it.
     */
    public float halfBorderWidth = borderWidth  / 2.0F;
    public RectF borderBounds = new RectF();
    public Rect drawingRect = new Rect();
    public Paint borderPaint = new Paint();
    
    
	public GradientTextView(Context context) {
		super(context);
	}
	
	public GradientTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			readAttributes(context, attrs, 0);
		}
	}
	
	public GradientTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			readAttributes(context, attrs, defStyle);
		}
	}
	
	public void updateGradients() {
		// With empty text it returns early and keeps whatever shaders were set before.
		if (getText().toString().isEmpty())
			return;
		
		float textWidth = getPaint().measureText(getText().toString());
		float textHeight = getTextSize();
		float x2 = 0, y2 = 0, borderGradientY=0, borderGradientX=0 ;
		
		// The text gradient spans the measured text, but the border gradient spans the whole view.
		// For text 120 px wide at size 40 with angle "135", the text shader runs from (0,0) to
		// (120,40). "90" gives a vertical gradient, and any other string, including the default
		// "0", gives a horizontal one.
		if("90".equals(gradientAngle)){
			y2 = textHeight;
			borderGradientY=getHeight();
		} else if("135".equals(gradientAngle)){
			x2 = textWidth;
			y2 = textHeight;
			borderGradientX=getWidth();
			borderGradientY=getHeight();
		} else{
			x2 = textWidth;
			borderGradientX=getWidth();
		}
		
		//start gradient for Textview
		final LinearGradient textViewGradient = new LinearGradient(0, 0, x2, y2, new int[] {
				startColor, endColor }, null, Shader.TileMode.CLAMP);
		
		//start gradient for Border Paint
		final LinearGradient borderGradient = new LinearGradient(0, 0, borderGradientX, borderGradientY, new int[] {
				borderStartColor, borderEndColor }, null, Shader.TileMode.MIRROR);
		
		getPaint().setShader(textViewGradient);
		borderPaint.setShader(borderGradient);
	}
	
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Shaders and border bounds are rebuilt when layout bounds change; the colour setters below
		// also rebuild the shaders.
		if (changed) {
			
			//start update gradient 
			updateGradients();
			
			//start update border
			getDrawingRect(drawingRect);
	        // A stroke is centred on its path, so each edge moves in by half the width to keep the
	        // border inside the view. With borderWidth 4, a 100×50 rect becomes left 2, right 98,
	        // top 2, bottom 48.
	        borderBounds.set(drawingRect);
	        borderBounds.left   += halfBorderWidth;
	        borderBounds.right  -= halfBorderWidth;
	        borderBounds.top    += halfBorderWidth;
	        borderBounds.bottom -= halfBorderWidth;
		}
	}
	
	public void readAttributes(Context context, AttributeSet attrs, int defStyle) {
    	final TypedArray a =
                context.obtainStyledAttributes(attrs,R.styleable.GradientTextView, defStyle, 0);
        try {
            //read gradient colors from attributes
        	startColor = a.getInt(R.styleable.GradientTextView_gradientStartColor, getCurrentTextColor());
    		endColor = a.getInt(R.styleable.GradientTextView_gradientEndColor, getCurrentTextColor());
    		String gradientAngleString = a.getString(R.styleable.GradientTextView_gradientAngle);
    		if (null != gradientAngleString)
    			gradientAngle = gradientAngleString;
    		
    		//read border colors from attributes
    		borderStartColor = a.getInt(R.styleable.GradientTextView_borderStartColor, Color.TRANSPARENT);
    		borderEndColor = a.getInt(R.styleable.GradientTextView_borderEndColor, Color.TRANSPARENT);
    		// Transparent is also the default, so an unset border colour, or one explicitly set to
    		// transparent, falls back to the matching text colour.
    		if(borderStartColor == Color.TRANSPARENT) borderStartColor=startColor;
    		if(borderEndColor == Color.TRANSPARENT) borderEndColor=endColor;
    		
    		borderRadius = a.getDimensionPixelSize(R.styleable.GradientTextView_borderRadius, 0);
    		borderWidth = a.getDimensionPixelSize(R.styleable.GradientTextView_borderWidth, 0);
    		
    		halfBorderWidth = borderWidth  / 2.0F;
    		borderPaint.setStyle(Paint.Style.STROKE);
    		borderPaint.setAntiAlias(true);
    		borderPaint.setDither(true);
    		borderPaint.setStrokeWidth(borderWidth);
        }finally {
			a.recycle();
		}
    }
	
	@Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With zero width nothing is stroked, so borderBounds and borderPaint go unused.
        if (borderWidth != 0) {
            canvas.drawRoundRect(borderBounds, borderRadius, borderRadius, borderPaint);
        }
    }

	public void setBorderColors(final String angle, final String startColorHexString, final String endColorHexString) {
		// gradientAngle is shared, so changing it here also changes the direction of the text
		// gradient.
		if (null != angle)
			gradientAngle = angle;
		// Color.parseColor throws IllegalArgumentException for strings it cannot parse, before
		// either field changes.
		borderStartColor = Color.parseColor(startColorHexString);
		borderEndColor = Color.parseColor(endColorHexString);
		updateGradients();
		invalidate();
	}
	
    public void setBorderRadius(int r) {
    	// The new radius is read on the next onDraw; the shaders and bounds are left as they are.
    	borderRadius = r;
    	invalidate();
    }
    
    public void setBorderWidth(int w) {
    	borderWidth = w ;
    	// borderBounds keeps its old inset until onLayout next reports changed bounds.
    	halfBorderWidth = borderWidth  / 2.0F;
    	borderPaint.setStyle(Paint.Style.STROKE);
    	borderPaint.setStrokeWidth(borderWidth);
    	// Padding grows by borderWidth on each call, added to whatever padding is already there.
    	setPaddingRelative(getPaddingStart() + borderWidth , getPaddingTop() + borderWidth ,
    			getPaddingEnd() + borderWidth  , getPaddingBottom() + borderWidth );
    }
	
	public void setTextColors(final String angle, final String startColorHexString, final String endColorHexString) {
		if (null != angle)
			gradientAngle = angle;
		startColor = Color.parseColor(startColorHexString);
		endColor = Color.parseColor(endColorHexString);
		updateGradients();
		invalidate();
	}
	
	/**
	 * This takes colour ints directly instead of parsing strings.
	 */
	public void setTextColors(final String angle, final int startColor, final int endColor) {
		if (null != angle)
			gradientAngle = angle;
		this.startColor = startColor;
		this.endColor = endColor;
		updateGradients();
		invalidate();
	}
}
