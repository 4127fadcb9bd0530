/*
 * Declares what a live-stream screen offers its controls: starting, pausing and finishing the
 * stream, chat and messages, viewer lists, moderating users, showing profiles, handling calls and
 * reading stream state. The nested DefaultImpls class lets a caller leave trailing arguments out.
 * Each helper there takes the receiver, the arguments, a bitmask of the omitted ones and an extra
 * object that must be null. It fills in defaults for the set bits and then forwards to the
 * instance method.
 */
package livestream.controls;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlinx.coroutines.flow.StateFlow;

import app.support.ProfileDialogListener;
import mobi.valremex.pojos.GiftItem;

import tr.com.pelmelin.videochat.livestream.enumerations.LiveStreamRole;
import tr.com.pelmelin.videochat.livestream.enumerations.StreamType;
import tr.com.pelmelin.videochat.livestream.enumerations.StreamerState;
import tr.com.pelmelin.videochat.livestream.messaging.LiveStreamChannelMessageItem;
import tr.com.pelmelin.videochat.livestream.pojos.LiveStreamInfo;
import tr.com.pelmelin.videochat.livestream.pojos.ObservableStreamerUserInfo;
import tr.com.pelmelin.videochat.livestream.pojos.StreamAudioVideoState;
import tr.com.pelmelin.videochat.livestream.pojos.TagItem;
import tr.com.pelmelin.videochat.livestream.pojos.VideoChatProfileModel;
import tr.com.pelmelin.videochat.livestream.pojos.VideoChatPhotoItem;
import tr.com.pelmelin.videochat.livestream.pojos.VideoChatUserInfo;
import tr.com.pelmelin.videochat.livestream.pojos.VideoChatViewerUserInfo;
import tr.com.pelmelin.videochat.networklisteners.LiveStreamViewersListener;
import tr.com.pelmelin.videochat.networklisteners.ResponseListener;


public interface LiveStreamView {

    void startStream(List<TagItem> newPhotos, String vodUrl);

    void updateFollowStatus(String userId, boolean isFollowing);

    void closeScreen();

    void hideLoading();

    void pauseStream();

    boolean canSwitchToPremiumStream();

    void blockUser(String userId);

    void resetState();

    void showUserDetails(VideoChatUserInfo userInfo, boolean showFragment, ProfileDialogListener profileDialogListener);

    void loadStreamInfo(String streamId, Function1<? super VideoChatProfileModel, Unit> callback);

    boolean sendMessage(String message);

    ArrayList<LiveStreamChannelMessageItem> getBlockedUsers();

    /**
     * Returns the same list as getBlockedUsers unless an implementation overrides it.
     */
    default ArrayList<LiveStreamChannelMessageItem> getMessages() { return getBlockedUsers(); }

    void declineCall();

    void reconnect();

    void muteUser(String userId, ResponseListener responseListener);

    void finishStream(Function0<Unit> finishCallback);

    void showUserProfile(String userId, String fullname, VideoChatPhotoItem photoUrl, boolean shouldOverrideInTabs);

    StateFlow<StreamType> getEventFlow();

    void setViewersListener(LiveStreamViewersListener viewersListener);

    void acceptCall(String videoChannelName);

    void showUserInfo(VideoChatUserInfo userInfo, ProfileDialogListener profileDialogUserInfo);

    HashMap getPredefinedMessages();

    void disconnect();

    LiveStreamRole getRole();

    void kickViewer(String userId);

    /**
     * When the arguments are left out, the DefaultImpls helper supplies false, null, null and a
     * callback that ignores its input.
     */
    void showViewers(boolean shouldReload, ArrayList<VideoChatViewerUserInfo> includedViewers, ArrayList<String> excludedViewers, Function1<? super ArrayList<String>, Unit> callback);

    List<GiftItem> getPremiumGiftOptions();

    ArrayList<TagItem> getStreamTags();

    void toggleChat();

    void onBackPressed();

    void unmuteUser(String userId, ResponseListener responseListener);

    VideoChatPhotoItem getSelectedPhoto();

    public StreamAudioVideoState getAudioVideoState();

    public StreamerState getStreamerState();

    public ObservableStreamerUserInfo getStreamerInfo();

    LiveStreamInfo getCurrentStreamInfo();

    void kickUser(String userId, ResponseListener responseListener);

    public static abstract class DefaultImpls {
        /**
         * Bit 1 marks shouldReload as omitted, bit 2 includedViewers, bit 4 excludedViewers and
         * bit 8 callback. Example: i = 5 sets bits 1 and 4, so shouldReload becomes false and
         * excludedViewers becomes null, while the given includedViewers and callback are kept.
         */
        public static void showViewers(LiveStreamView $this, boolean shouldReload, ArrayList includedViewers, ArrayList excludedViewers, Function1 callback, int i, Object obj) {
            // A non-null trailing object marks a call that cannot take defaults here, so it is
            // rejected before any default is applied.
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showViewers");
            }
            if ((i & 1) != 0) {
                shouldReload = false;
            }
            if ((i & 2) != 0) {
                includedViewers = null;
            }
            if ((i & 4) != 0) {
                excludedViewers = null;
            }
            if ((i & 8) != 0) {
                // The default callback does nothing and returns Unit.
                callback = viewers -> Unit.INSTANCE;
            }
            $this.showViewers(shouldReload, includedViewers, excludedViewers, callback);
        }

        public static void finishStream(LiveStreamView $this, Function0 streamFinishCallback, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: finishStream");
            }
            if ((i & 1) != 0) {
                // With bit 1 set, the instance method receives a null callback, so implementations
                // of finishStream can be handed null.
                streamFinishCallback = null;
            }
            $this.finishStream(streamFinishCallback);
        }

        public static void showUserProfile(LiveStreamView $this, String str, String str2, VideoChatPhotoItem videoChatPhotoItem, boolean z, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showUserProfile");
            }
            // The first string has no default, so bit 1 is never checked. Bits 2, 4 and 8 default
            // the second string and the photo to null and the flag to false. Example: i = 12 keeps
            // str2 but passes a null photo and false.
            $this.showUserProfile(str, (i & 2) != 0 ? null : str2, (i & 4) != 0 ? null : videoChatPhotoItem, (i & 8) != 0 ? false : z);
        }

        public static void showUserDetails(LiveStreamView $this, VideoChatUserInfo userInfo, boolean showFragment, ProfileDialogListener profileDialogListener, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showUserProfile");
            }
            if ((i & 2) != 0) {
                showFragment = false;
            }
            // userInfo (bit 1) has no default; bit 2 makes showFragment false and bit 4 passes a
            // null listener.
            $this.showUserDetails(userInfo, showFragment, (i & 4) != 0 ? null : profileDialogListener);
        }

        public static void startStream(LiveStreamView $this, List list, String str, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startStream");
            }
            // Only the URL string can be defaulted, to null; the list is always forwarded as
            // given.
            if ((i & 2) != 0) {
                str = null;
            }
            $this.startStream(list, str);
        }
    }
}
