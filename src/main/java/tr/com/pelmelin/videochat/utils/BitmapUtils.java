package tr.com.pelmelin.videochat.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

/**
 * Turns captured frames into the JPEG bytes sent with reports and stream screenshots.
 */
public class BitmapUtils {

	/**
	 * Rotates the bitmap by rotation degrees, scales it down so its longer side fits boxSize
	 * (never up), and compresses it to JPEG at the given quality. With recycle set, the source
	 * bitmap is recycled afterwards.
	 */
	public static byte[] prepareScaledByteArrayFromBitmap(Bitmap bitmap, int rotation, int boxSize, int quality, boolean recycle) {
		int longerSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		float scale = boxSize > 0 && longerSide > boxSize ? (float) boxSize / longerSide : 1f;

		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		matrix.postScale(scale, scale);
		Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		scaled.compress(Bitmap.CompressFormat.JPEG, quality, stream);

		if (scaled != bitmap) {
			scaled.recycle();
		}
		if (recycle) {
			bitmap.recycle();
		}
		return stream.toByteArray();
	}
}
