package me.grantland.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class AutofitHelper {

	/**
	 * Allow to react to autofit text view resize events
	 */
	public interface OnTextSizeChangeListener {

		/**
		 * Called whenever the autofit text size changes.
		 *
		 * @param newTextSize new text size.
		 * @param oldTextSize previous text size.
		 */
		void onTextSizeChange(final float newTextSize, final float oldTextSize);
	}

	public static AutofitHelper create(TextView view) {
		return create(view, null, 0);
	}

	public static AutofitHelper create(TextView view, AttributeSet attrs, int defStyle) {
		AutofitHelper helper = new AutofitHelper(view);

		boolean sizeToFit = true;

		if (attrs != null) {
			Context context = view.getContext();
			// Cast because getDimensionPixelSize takes an int default; the float minimum is
			// truncated.
			int minTextSize = (int) helper.getMinTextSize();
			float precision = helper.getPrecision();

			TypedArray ta = context.obtainStyledAttributes(attrs,
					R.styleable.AutofitTextView, defStyle, 0
			);
			sizeToFit = ta.getBoolean(R.styleable.AutofitTextView_sizeToFit, true);
			minTextSize = ta.getDimensionPixelSize(R.styleable.AutofitTextView_minTextSize, minTextSize);
			precision = ta.getFloat(R.styleable.AutofitTextView_precision, precision);
			ta.recycle();

			// PX because getDimensionPixelSize has already converted the attribute to pixels.
			helper.setMinTextSizeDimension(TypedValue.COMPLEX_UNIT_PX, minTextSize)
					.setPrecision(precision);
		}

		// sizeToFit starts false, so passing true attaches the listeners and autofits. Passing
		// false changes nothing here.
		helper.setEnabled(sizeToFit);
		return helper;
	}

	/**
	 * Note that minTextSize is not dependent on the metrics of a specific device and as such
	 * can be specified in SP which is meant to scale with a user's preferred font size.
	 */
	private static final int MIN_TEXT_SIZE = 8;

	public TextView textView;
	public TextPaint textPaint;

	public float originalTextSize;
	public float minTextSize;
	public float maxTextSize;
	public float precision;

	public boolean sizeToFit;

	public int maxLines;

	/**
	 * While set, updateOriginalTextSize ignores size changes, so the sizes autofit writes are not
	 * taken as the original size.
	 */
	public boolean autofitting;

	public TextWatcher textWatcher = new TextChangeWatcher();

	public class TextChangeWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any text change, such as each keystroke, reruns the full fit.
			onTextLayoutChanged(AutofitHelper.this);
		}
	}

	public View.OnLayoutChangeListener layoutListener = new LayoutChangeListener();

	public class LayoutChangeListener implements View.OnLayoutChangeListener {
		@Override
		public void onLayoutChange(View v,
								   int left, int top, int right, int bottom,
								   int oldLeft, int oldTop, int oldRight, int oldBotom) {
			onTextLayoutChanged(AutofitHelper.this);
		}
	}

	public static void onTextLayoutChanged(AutofitHelper helper) {
		helper.autofit();
	}

	/**
	 * Stays null until the first listener is added.
	 */
	public ArrayList<OnTextSizeChangeListener> reflowListeners;

	public AutofitHelper(TextView textView) {
		this.textView = textView;

		textPaint = new TextPaint();

		float density = textView.getContext().getResources().getDisplayMetrics().scaledDensity;
		setOriginalTextSize(textView.getTextSize());
		maxLines = getMaxLines(textView);
		// scaledDensity makes the 8 sp floor follow the user's font scale, e.g. a scaled density
		// of 2.0 gives 16 px.
		minTextSize = density * MIN_TEXT_SIZE;
		maxTextSize = originalTextSize;
		precision = 0.5f;
	}

	/**
	 * A single-line transformation counts as one line whatever getMaxLines reports.
	 */
	public static int getMaxLines(TextView textView) {
		TransformationMethod method = textView.getTransformationMethod();
		if (method != null
				&& method instanceof SingleLineTransformationMethod) {
			return 1;
		}
		return textView.getMaxLines();
	}

	public void updateOriginalTextSize(int textSizeDpUnit, float textSize) {
		if (autofitting) {
			return;
		}

		Context context = textView.getContext();
		Resources r = Resources.getSystem();
		if (context != null) {
			r = context.getResources();
		}
		setOriginalTextSize(TypedValue.applyDimension(textSizeDpUnit, textSize, r
				.getDisplayMetrics()));
	}

	public final void setOriginalTextSize(float originalSize) {
		// Only stores the value; it neither changes maxTextSize nor autofits.
		if (originalTextSize != originalSize) {
			originalTextSize = originalSize;
		}
	}

	public AutofitHelper setMaxTextSize(float size) {
		// The size is read as sp.
		return setMaxTextSizeDimension(TypedValue.COMPLEX_UNIT_SP, size);
	}

	public final void applyMaxTextSize(float size) {
		// Equal values skip the refit.
		if (size != maxTextSize) {
			maxTextSize = size;
			autofit();
		}
	}

	/**
	 * Set the maximum text size to the given value interpreted as units of
	 * <code>unit</code>.
	 *
	 * @param unit The desired dimension unit.
	 * @param size The desired size in the given units.
	 */
	public AutofitHelper setMaxTextSizeDimension(int unit, float size) {
		Context context = textView.getContext();
		Resources r = Resources.getSystem();
		if (context != null) {
			r = context.getResources();
		}
		applyMaxTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
		return this;
	}

	public float getMaxTextSize() {
		return maxTextSize;
	}

	public final void applyMinTextSize(float size) {
		if (size != minTextSize) {
			minTextSize = size;
			autofit();
		}
	}

	/**
	 * Set the minimum text size to the given value.
	 *
	 * @param unit The desired dimension unit.
	 * @param size The desired size in the given units.
	 */
	public AutofitHelper setMinTextSizeDimension(int unit, float size) {
		Context context = textView.getContext();
		Resources r = Resources.getSystem();
		if (context != null) {
			r = context.getResources();
		}
		applyMinTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
		return this;
	}

	public float getMinTextSize() {
		return minTextSize;
	}

	/**
	 * Set the amount of precision used to calculate the correct text size to fit
	 * within its bounds. Lower precision is more precise and takes more time.
	 *
	 * @param precision The desired precision.
	 */
	public AutofitHelper setPrecision(float precision) {
		if (this.precision != precision) {
			this.precision = precision;
			autofit();
		}
		return this;
	}

	public float getPrecision() {
		return precision;
	}

	/**
	 * Enables or disables auto-text size-to-fit.
	 *
	 * @param sizeToFit true to enable auto-text size-to-fit, false to restore the original size.
	 */
	public AutofitHelper setEnabled(boolean sizeToFit) {
		if (this.sizeToFit != sizeToFit) {
			this.sizeToFit = sizeToFit;
			if (this.sizeToFit) {
				textView.addTextChangedListener(textWatcher);
				textView.addOnLayoutChangeListener(layoutListener);
				autofit();
			} else {
				// Listeners are removed before restoring the size, so the layout change caused by
				// setTextSize does not autofit again.
				textView.removeTextChangedListener(textWatcher);
				textView.removeOnLayoutChangeListener(layoutListener);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
			}
		}
		return this;
	}

	public AutofitHelper setMaxLines(int maxLines) {
		if (this.maxLines != maxLines) {
			this.maxLines = maxLines;
			autofit();
		}
		return this;
	}

	public static void performAutofit(TextView textView,
									   TextPaint textPaint,
									   final float minTextSize,
									   final float maxTextSize,
									   final int maxLines,
									   final float precision) {
		// Zero, negative or Integer.MAX_VALUE (no line limit) leaves the size untouched.
		if (maxLines <= 0
				|| maxLines == Integer.MAX_VALUE) {
			return;
		}

		final int targetWidth = textView.getWidth()
				- textView.getPaddingLeft()
				- textView.getPaddingRight();

		// The width is zero before the first layout; the layout listener retries once the view has
		// a size.
		if (targetWidth <= 0) {
			return;
		}

		CharSequence text = textView.getText();
		TransformationMethod method = textView.getTransformationMethod();
		if (method != null) {
			// Measure the text as displayed, not as stored.
			text = method.getTransformation(text, textView);
		}

		Context context = textView.getContext();
		Resources r = Resources.getSystem();
		if (context != null) {
			r = context.getResources();
		}
		DisplayMetrics displayMetrics = r.getDisplayMetrics();

		// Copy the view's paint so the font and style match, into a scratch paint so the view's
		// own paint is left unchanged.
		textPaint.set(textView.getPaint());
		textPaint.setTextSize(maxTextSize);

		float size = maxTextSize;
		// The search starts only when the text overflows at maxTextSize: by width for one line, by
		// line count otherwise.
		if ((maxLines == 1 && textPaint.measureText(text, 0, text.length()) > targetWidth)
				|| (getLineCount2(text, textPaint, maxTextSize, targetWidth, displayMetrics) > maxLines)
				) {
			size = binarySearchTextSize(text, textPaint,
					targetWidth, maxLines, 0, maxTextSize, precision, displayMetrics);
		}
		// The minimum wins over fitting, so text may still overflow at minTextSize.
		if (size < minTextSize) {
			size = minTextSize;
		}
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	public final void autofit() {
		// The size before and after is compared, so listeners hear only real changes.
		float size = textView.getTextSize();

		autofitting = true;
		performAutofit(textView, textPaint, minTextSize, maxTextSize, maxLines, precision);
		autofitting = false;

		float newSize = textView.getTextSize();
		if (newSize != size) {
			notifyTextSizeChanged(newSize, size);
		}
	}

	/**
	 * Each call halves the band. For example, 48 px with precision 0.5 converges in about 7
	 * levels. Once the band is narrower than precision, lowerLimit is returned.
	 */
	public static float binarySearchTextSize(CharSequence text,
												TextPaint textPaint,
												final float width,
												final int maxLines,
												final float lowerLimit,
												float upperLimit,
												final float precision,
												DisplayMetrics displayMetrics) {
		// Start with the assumption that the lower limit is the best we can do
		float bestSize = lowerLimit;

		// Start in the middle of the lower and upper limits
		float size = (lowerLimit + upperLimit) / 2;
		// With COMPLEX_UNIT_PX, applyDimension returns size unchanged.
		textPaint.setTextSize(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_PX, size, displayMetrics));

		// Lay out the text at the middle size to count its lines
		StaticLayout layout = null;
		// A single line skips the layout; line count is taken as 1 and fit is decided by measured
		// width below.
		int lineCount = 1;
		if (maxLines != 1) {
			layout = new StaticLayout(text, textPaint, (int) width, Layout.Alignment.ALIGN_NORMAL, 1.0f,
					0.0f, true);
			lineCount = layout.getLineCount();
		}
		if (lineCount > maxLines) {
			// Too many lines at this size
			if (upperLimit - lowerLimit < precision) {
				// ..and the limits are close enough, so the lower limit is the answer.
			} else {
				// ..and we're not close enough yet. Keep looking.
				bestSize = binarySearchTextSize(text, textPaint, width, maxLines,
						lowerLimit, size, precision, displayMetrics);
			}
		}
		else if (lineCount < maxLines) {
			// Fewer lines than allowed, so keep looking between
			// the middle size and the upper limit
			bestSize = binarySearchTextSize(text, textPaint, width,
					maxLines, size, upperLimit, precision, displayMetrics);
		} else {
			// Line count lies within line requirement band
			float lineRange = 0;
			if (maxLines == 1) {
				lineRange = textPaint.measureText(text, 0, text.length());
			} else {
				// There are more lines than one... scan all lines and get max line width
				for (int i = 0; i < lineCount; i++) {
					// The widest line decides whether a multi-line layout fits.
					if (layout.getLineWidth(i) > lineRange) {
						lineRange = layout.getLineWidth(i);
					}
				}
			}

			if (upperLimit - lowerLimit < precision) {
				// The difference between the upper and lower limits are less
				// than the desired precision. We're fit within the size band.
			} else {
				if (lineRange > width) {
					// Maximum line range is too big; recurse
					bestSize = binarySearchTextSize(text, textPaint, width,
							maxLines, lowerLimit, size, precision, displayMetrics);
				} else if (lineRange < width) {
					// Maximum line range is too small; recurse
					bestSize = binarySearchTextSize(text, textPaint, width,
							maxLines, size, upperLimit, precision, displayMetrics);
				} else {
					// An exact width match takes the middle size.
					bestSize = size;
				}
			}
		}
		return bestSize;
	}

	public static int getLineCount2(CharSequence text, TextPaint textPaint,
									 float size, float width, DisplayMetrics displayMetrics) {
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size, displayMetrics));
		// Same layout parameters as the search, so counts agree between the two.
		StaticLayout layout = new StaticLayout(text, textPaint, (int) width,
				Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
		return layout.getLineCount();
	}

	/**
	 * Adds an {@link OnTextSizeChangeListener} to the list of those whose methods are called
	 * whenever the text size changes.
	 *
	 * @param listener
	 */
	public AutofitHelper addOnTextSizeChangeListener(OnTextSizeChangeListener listener) {
		if (reflowListeners == null) {
			reflowListeners = new ArrayList<AutofitHelper.OnTextSizeChangeListener>();
		}

		// Duplicates are allowed; a listener added twice is called twice.
		reflowListeners.add(listener);
		return this;
	}

	public final void notifyTextSizeChanged(float newSize, float oldSize) {
		if (reflowListeners == null) {
			return;
		}

		for (OnTextSizeChangeListener listener : reflowListeners) {
			// Called on the thread autofit runs on, in the order the listeners were added.
			listener.onTextSizeChange(newSize, oldSize);
		}
	}
}
