/*
 * Runs on-device face detection on NV21 camera frames and tells a single listener whether at least
 * one face was found. Callers take the lazily created shared instance, set a listener, then pass
 * frames to the public hasFaceML. Detection is asynchronous, so the answer arrives later in a
 * success or failure callback. destroy clears the listener, the shared instance and the detector
 * client, so the next getInstance builds a fresh instance with its own client.
 */
package tr.com.pelmelin.videochat.imageprocessors;

import com.google.mlkit.vision.common.InputImage;

import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.util.List;

import tr.com.pelmelin.videochat.VideoChatConfigurationManager;

public class AgoraFaceDetector {

  /**
   * A processed frame leads to at most one of these calls, and to none once the listener has been
   * cleared.
   */
  public interface FaceDetectorListener {
    void foundAFace();
    void notFoundAFace();
  }

  private static AgoraFaceDetector mInstance;
  private FaceDetectorListener mListener;

  FaceDetector faceDetector = FaceDetection.getClient(
          new FaceDetectorOptions.Builder()
                  .setClassificationMode(1)
                  .setContourMode(1)
                  .build()
  );

  private AgoraFaceDetector() {}

  public static AgoraFaceDetector getInstance() {
    if (mInstance == null) {
      mInstance = new AgoraFaceDetector();
    }
    return mInstance;
  }

  private void hasFaceML(InputImage mediaImage) {
    // Frames are dropped while no listener is set, so detection only runs after setListener.
    if (mListener == null) return;
    try {
      if (faceDetector != null) {
        faceDetector.process(mediaImage)
                .addOnSuccessListener((List firebaseVisionFaces) -> {

                  // Checked again because destroy or setListener(null) can clear the listener
                  // while detection is still running.
                  if (mListener == null) return;

                  try {
                    if (firebaseVisionFaces.size() > 0) {
                      mListener.foundAFace();
                    } else {
                      mListener.notFoundAFace();
                    }
                  } catch (NullPointerException ignored) {
                  } catch (Exception e) {
                    VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
                  }
                })
                .addOnFailureListener(e -> {
                  if (mListener == null) return;
                  try {
                    mListener.notFoundAFace();
                  } catch (NullPointerException ignored) {
                  } catch (Exception ex) {
                    VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(ex);
                  }
                });
      }
    } catch (Throwable e) {
      VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
    }

  }

  public void destroy() {
    mListener = null;
    mInstance = null;
    if (faceDetector != null) {
      faceDetector.close();
      faceDetector = null;
    }
  }

  public void hasFaceML(byte[] bytes, int width, int height, int rotation) {
    try {
      // 17 is the NV21 image format
      hasFaceML(InputImage.fromByteArray(bytes, width, height, rotation, 17));
    } catch (Throwable e) {
      VideoChatConfigurationManager.getInstance().getExceptionLogger().recordException(e);
    }
  }

  public void setListener(FaceDetectorListener listener) {
    mListener = listener;
  }
}
