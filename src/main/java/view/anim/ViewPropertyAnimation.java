package view.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Animation that controls {@link View} properties such as scaling, rotation, translation and alpha.<br>
 * <br>
 * You can animate any view by calling {@link ViewPropertyAnimation#of(View)}.
 *
 * @see View#startAnimation(Animation)
 * @see View#clearAnimation()
 */
public final class ViewPropertyAnimation extends Animation
{

	/**
	 * The view to be animated by this animation.
	 */
	public final WeakReference viewRef;

	/**
	 * Whether or not we are running an API level below 11.
	 */
	public static final boolean LEGACY_API = Integer.valueOf(Build.VERSION.SDK).intValue() < 11;
	/**
	 * Shared by every applyMatrix call; each use saves and restores it so rotations do not pile up
	 * between calls.
	 */
	public final Camera camera = new Camera();
    /**
     * Alpha 1, scale 1 and everything else 0 is the identity transform, so a new instance leaves
     * the view looking unchanged.
     */
    public float alpha = 1f;
    public float translationY;
    public float translationX;
    public boolean hasPivot;
    public float pivotY;
    public float pivotX;
    public float rotationX;
    public float rotationY;
    public float rotationZ;
    public float scaleX = 1;
    public float scaleY = 1;
	/**
	 * Bounds before the latest property change, so the union of old and new areas gets repainted.
	 */
	public final RectF previousBounds = new RectF();
	public final RectF currentBounds = new RectF();
	/**
	 * Scratch matrix for computeBounds; it is reset on each use, so its contents don't persist
	 * between calls.
	 */
	public final Matrix transformMatrix = new Matrix();
	/**
	 * Weak keys let an entry go once its view is collected; the value refers back to the view only
	 * weakly, so it does not keep the key alive.
	 */
	public static final WeakHashMap instances = new WeakHashMap();

	/**
	 * Computes the transformed bounds of the view in its parent's coordinates.
	 */
	public final void computeBounds(android.graphics.RectF rect, android.view.View view)
	{
        // Starts from the untransformed rect in the view's own coordinates.
        rect.set(0.0F, 0.0F, (float)view.getWidth(), (float)view.getHeight());
        android.graphics.Matrix matrix = transformMatrix;
        // applyMatrix only writes the rotation when one is set, and otherwise concatenates onto
        // whatever is there, so stale contents must be cleared first.
        matrix.reset();
        applyMatrix(matrix, view);
        // mapRect yields the axis-aligned box around the transformed rect.
        transformMatrix.mapRect(rect);
        // Moves the box into parent coordinates; scroll offsets are not included.
        rect.offset((float)view.getLeft(), (float)view.getTop());
        // Keeps left <= right and top <= bottom even if the mapped rect comes out flipped, for
        // example under a negative scale.
        if (rect.right < rect.left)
        {
            float right = rect.right;
            rect.right = rect.left;
            rect.left = right;
        }
        if (rect.bottom < rect.top)
        {
            float top = rect.top;
            rect.top = rect.bottom;
            rect.bottom = top;
        }
	}


    /**
     * <p>
	 * Returns a {@link ViewPropertyAnimation} instance capable of animating the supplied {@link View}.
	 * </p>
	 * <p>
	 * This method ensures that the exact same {@link ViewPropertyAnimation} instance will always be returned
	 * for a given {@link View}.
	 * </p>
     *
     * @param view The view to be animated by this animation.
     * @return An instance of {@link ViewPropertyAnimation} tied to the supplied view.
     */

	public static ViewPropertyAnimation of (View view)
	{
		ViewPropertyAnimation animation = (ViewPropertyAnimation) instances.get(view);

		// Reused only while it is still the view's current animation. After clearAnimation() or
		// another startAnimation() a fresh instance is made, and earlier property values are
		// dropped.
		if (animation == null || animation != view.getAnimation()) {
			animation = new ViewPropertyAnimation(view);
			instances.put(view, animation);
		}

		return animation;
	}


	/**
	 * Creates an animation bound to the supplied view. Use {@link #of(View)} to reuse an existing instance.
	 *
	 * @param view The view to be animated by this animation.
	 */

	public ViewPropertyAnimation (View view)
	{
		// A zero-length animation that fills after keeps applying its transformation once it ends,
		// so the properties stay in effect.
		setFillAfter(true);
		setDuration(0);
		// Attaching replaces any animation already on the view.
		view.setAnimation(this);
		// Weak so this instance, held strongly in the instances map, does not keep the view alive.
		viewRef = new WeakReference(view);
	}


	/**
	 * interpolatedTime is ignored; the result depends only on the current property values.
	 */
	@Override
	public void applyTransformation(float interpolatedTime, Transformation transformation)
	{
		final View view = (View) viewRef.get();

		// Once the view has been collected, the transformation is left untouched.
		if (view != null) {
			transformation.setAlpha(alpha);
			applyMatrix(transformation.getMatrix(), view);
		}
	}

	/**
	 * The fraction by which to scale the X axis of the view about its pivot point.
	 */
	public float getScaleX () {
		return scaleX;
	}
	
	/**
	 * The fraction by which to scale the Y axis of the view about its pivot point.
	 */
	public float getScaleY () {
		return scaleY;
	}
	
	/**
	 * The degrees that the view is rotated around the horizontal axis through the pivot point.
	 */
	public float getRotationX () {
		return rotationX;
	}
	
	/**
	 * The degrees that the view is rotated around the vertical axis through the pivot point.
	 */
	public float getRotationY () {
		return rotationY;
	}
	
	/**
	 * The amount that the view is rotated around the Z axis around the pivot point.
	 */
	public float getRotationZ () {
		return rotationZ;
	}
	
	/**
	 * The x location of the point around which the view is rotated and scaled.
	 */
	public float getPivotX () {
		return pivotX;
	}
	
	/**
	 * The y location of the point around which the view is rotated and scaled.
	 */
	public float getPivotY () {
		return pivotY;
	}

	/**
	 * The opacity of the view. This is a value from 0 to 1, where 0 means the view is
	 * completely transparent and 1 means the view is completely opaque.
	 */
	public float getAlpha () {
		return alpha;
	}

	/**
	 * The visual x position of this view, in pixels. This is equivalent to the
	 * {@link #setTranslationX(float)} property plus the current {@link View#getLeft()} property.
	 */
	public float getX () {
		View view = (View) viewRef.get();

		// Gives 0 rather than the translation when the view is gone.
		return view == null ? 0 : view.getLeft() + translationX;

	}


	/**
	 * The visual y position of this view, in pixels. This is equivalent to the
	 * {@link #setTranslationY(float)} property plus the current {@link View#getTop()} property.
	 */
	public float getY () {
		View view = (View) viewRef.get();

		return view == null ? 0 : view.getTop() + translationY;

	}


	/**
	 * The horizontal location of this view relative to its left position. This position
	 * is post-layout, in addition to wherever the object's
	 * layout placed it.
	 */
	public float getTranslationX () {
		return translationX;
	}

	/**
	 * The vertical location of this view relative to its top position. This position
	 * is post-layout, in addition to wherever the object's
	 * layout placed it.
	 */
	public float getTranslationY () {
		return translationY;
	}

	/**
	 * The horizontal scroll position of the view, or 0 if the view is no longer available.
	 */
	public int getScrollX () {
		final View view = (View) viewRef.get();

		return view == null ? 0 : view.getScrollX();
	}


	/**
	 * The vertical scroll position of the view, or 0 if the view is no longer available.
	 */
	public int getScrollY () {
		final View view = (View) viewRef.get();

		return view == null ? 0 : view.getScrollY();
	}

	/**
	 * Order is rotation about the pivot, then scale about the pivot, then translation. The
	 * translation is applied last, so it is neither rotated nor scaled.
	 */
	public final void applyMatrix (Matrix transformMatrix, View view)
	{
		final float w = view.getWidth();
		final float h = view.getHeight();
		final boolean hasPivot = this.hasPivot;
		// Without an explicit pivot, the center is used; for example, a 200x100 view turns and
		// scales about (100, 50).
		final float rX = hasPivot ? pivotX : w / 2f;
		final float rY = hasPivot ? pivotY : h / 2f;
		final float rotX = rotationX;
		final float rotY = rotationY;
		final float rotZ = rotationZ;

		if (rotX != 0 || rotY != 0 || rotZ != 0)
		{
			final Camera camera = this.camera;

			// save/restore returns the shared camera to its unrotated state for the next call.
			camera.save();
			camera.rotateX(rotX);
			camera.rotateY(rotY);
			camera.rotateZ(-rotZ);
			// getMatrix overwrites the target, so anything already in it is replaced when any
			// rotation is set.
			camera.getMatrix(transformMatrix);
			camera.restore();
			// Moving the pivot to the origin before rotating and back afterwards makes the
			// rotation happen about the pivot.
			transformMatrix.preTranslate(-rX, -rY);
			transformMatrix.postTranslate(rX, rY);
		}

		final float sX = scaleX;
		final float sY = scaleY;

		if (sX != 1.0f || sY != 1.0f)
		{
			// postScale scales about the origin; the translate shifts the result back so the pivot
			// stays put. Example: w=200, rX=50, sX=2 gives -(50/200)*(400-200) = -50, so x=50 maps
			// to 100 and back to 50.
			transformMatrix.postScale(sX, sY);
			transformMatrix.postTranslate(-(rX / w) * ((sX * w) - w), -(rY / h) * ((sY * h) - h));
		}

		transformMatrix.postTranslate(translationX, translationY);
	}


	/**
	 * Must run before a property is assigned so previousBounds holds the old appearance.
	 */
	public final void captureBounds ()
	{
		final View view = (View) viewRef.get();

		if (view != null) {
			computeBounds(previousBounds, view);
		}
	}

	/**
	 * Repaints the old and new areas together, rounding outward so partly covered pixels are
	 * included; for example, left 10.4 and right 20.6 invalidate 10..21.
	 */
	public final void invalidateParent ()
	{
		final View view = (View) viewRef.get();

		if (view != null && view.getParent() != null)
		{
			final RectF bounds = currentBounds;

			computeBounds(bounds, view);
			bounds.union(previousBounds);
			((View) view.getParent()).invalidate((int) Math.floor(bounds.left), (int) Math.floor(bounds.top), (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom));
		}
	}


	/**
	 * Sets the degrees that the view is rotated around the horizontal axis through the pivot point.
	 */
	public void setRotationX (float rotationX)
	{
		// Setters do nothing for an unchanged value. Otherwise they keep the order capture,
		// assign, invalidate.
		if (this.rotationX != rotationX)
		{
			captureBounds();
			this.rotationX = rotationX;
			invalidateParent();
		}
	}


	/**
	 * Sets the degrees that the view is rotated around the vertical axis through the pivot point.
	 */
	public void setRotationY (float rotationY)
	{
		if (this.rotationY != rotationY)
		{
			captureBounds();
			this.rotationY = rotationY;
			invalidateParent();
		}
	}


	/**
	 * Sets the degrees that the view is rotated around the pivot point.
	 */
	public void setRotationZ (float rotationZ)
	{
		if (this.rotationZ != rotationZ)
		{
			captureBounds();
			this.rotationZ = rotationZ;
			invalidateParent();
		}
	}


	/**
	 * Sets the x location of the point around which the view is
	 * {@link #setRotationX(float) rotated}, {@link #setRotationY(float) rotated} and
	 * {@link #setRotationZ(float) rotated}.
	 */
	public void setPivotX (float pivotX)
	{
		// The first call always runs because it switches from the center pivot. pivotY keeps its
		// stored value (0 by default), so setPivotX(10) alone on a 200x100 view pivots about (10,
		// 0).
		if (hasPivot == false || this.pivotX != pivotX)
		{
			captureBounds();
			hasPivot = true;
			this.pivotX = pivotX;
			invalidateParent();
		}
	}


	/**
	 * Sets the y location of the point around which the view is {@link #setRotationX(float) rotated},
	 * {@link #setRotationY(float) rotated} and {@link #setRotationZ(float) rotated}.
	 */
	public void setPivotY (float pivotY)
	{
		if (hasPivot == false || this.pivotY != pivotY)
		{
			captureBounds();
			hasPivot = true;
			this.pivotY = pivotY;
			invalidateParent();
		}
	}


	/**
	 * Sets the opacity of the view to a value from 0 to 1, where 0 means the view is
	 * completely transparent and 1 means the view is completely opaque.
	 */
	public void setAlpha (float alpha)
	{
		// Alpha does not change the bounds, so the view invalidates itself instead of a region of
		// its parent.
		if (this.alpha != alpha)
		{
			this.alpha = alpha;
			final View view = (View) viewRef.get();

			if (view != null) {
				view.invalidate();
			}
		}
	}


	/**
	 * Sets the visual x position of this view, in pixels. This is equivalent to setting the
	 * {@link #setTranslationX(float) translationX} property to {@code x} - {@link View#getLeft()}.
	 */
	public void setX (float x)
	{
		View view = (View) viewRef.get();

		if (view != null) {
			// The new translation is relative to the current left. When the view is gone, nothing
			// happens.
			setTranslationX(x - view.getLeft());
		}
	}


	/**
	 * Sets the visual y position of this view, in pixels. This is equivalent to setting the
	 * {@link #setTranslationY(float) translationY} property to {@code y} - {@link View#getTop()}.
	 */
	public void setY (float y)
	{
		View view = (View) viewRef.get();

		if (view != null) {
			setTranslationY(y - view.getTop());
		}
	}


	/**
	 * Sets the horizontal location of this view relative to its {@link View#getLeft() left} position.
	 * This effectively positions the object post-layout, in addition to wherever the object's
	 * layout placed it.
	 */
	public void setTranslationX (float translationX)
	{
		if (this.translationX != translationX)
		{
			captureBounds();
			this.translationX = translationX;
			invalidateParent();
		}
	}


	/**
	 * Sets the vertical location of this view relative to its {@link View#getTop() top} position.
	 * This effectively positions the object post-layout, in addition to wherever the object's
	 * layout placed it.
	 */
	public void setTranslationY (float translationY)
	{
		if (this.translationY != translationY)
		{
			captureBounds();
			this.translationY = translationY;
			invalidateParent();
		}
	}


	/**
	 * The fraction by which to scale the X axis of the view about its pivot point.
	 */
	public void setScaleX (float scaleX)
	{
		if (this.scaleX != scaleX)
		{
			captureBounds();
			this.scaleX = scaleX;
			invalidateParent();
		}
	}


	/**
	 * The fraction by which to scale the Y axis of the view about its pivot point.
	 */
	public void setScaleY (float scaleY)
	{
		if (this.scaleY != scaleY)
		{
			captureBounds();
			this.scaleY = scaleY;
			invalidateParent();
		}
	}
}
