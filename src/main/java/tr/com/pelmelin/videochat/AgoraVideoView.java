package tr.com.pelmelin.videochat;

/**
 * What RtcVideoManager asks of the remote video view: screenshots, face detection, blur and
 * clean-up.
 */
public interface AgoraVideoView {

    void takeScreenshot();

    void changeFaceDetectionState(boolean active);

    void changeBlurState(boolean active);

    void clear();

    void setRemoveBlurButtonClicked(boolean removeBlurButtonClicked);

    void setInCallBlurPurchaseVisible(boolean inCallBlurPurchaseVisible);
}
