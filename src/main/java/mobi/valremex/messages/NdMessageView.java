/*
 * Runs one chat thread screen: it loads the thread from the server, shows it through
 * MessageAdapter, sends text, sticker, photo, video and voice messages, and plays voice messages
 * in an overlay. Both load paths fill the shared Playlist. In compose mode, started with a
 * receiverName, msg/compose_for_api goes to conversationCallback until a con_id arrives. An
 * existing thread goes through markConversationRead, whose readCallback rebuilds the message list
 * and the send-permission state. While resumed, a Timer polls that read; conversation broadcasts,
 * upload broadcasts and the bound upload services trigger extra reads. onStart must register the
 * event receiver before onResume and onPause resume and pause it.
 */
package mobi.valremex.messages;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.cardview.widget.CardView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.daasuu.bl.BubbleLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.chat.media.DimensionUtils;
import app.chat.media.ImageViewStyler;
import app.chat.media.MediaCaptureHelper;
import app.chat.media.MediaUploadHelper;
import app.chat.media.MessageUploadParams;
import app.chat.media.MessageViewIntentParams;
import app.chat.media.Playlist;
import app.chat.media.RtlDrawableUtils;
import app.chat.media.ViewAnimations;
import app.core.UserReportManager;
import app.core2.AppUtils;
import app.core2.FeatureFlags;
import app.story.PrivateStoryManager;
import app.support.AnalyticsLogger;
import app.videochat.calls.CallFlowHelper;
import api.BlockReportApi;
import permission.VideoPermissionHelper;
import media.AudioPlr;
import media.PlayerEventListener;
import media.RecordingController;
import media.SampleMath;
import media.SeekTouchListener;
import media.VoiceRecorder;
import listeners.ClickListener;
import androidx.core.content.res.ResourcesCompat;
import te.ConversationEventReceiver;
import network.ApiClient2;
import network.ApiRequests;

import mobi.valremex.activities.nd.MainContainerActivity;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.core.view.NetworkFramedImageView;
import mobi.valremex.core.view.NetworkImageView;
import mobi.valremex.core.view.ZoomableNetworkImageView;
import mobi.valremex.nd.CoreFragmentActivity;
import mobi.valremex.nd.MessageAdapter;
import mobi.valremex.nd.NdGiftHistoryActivity;
import mobi.valremex.nd.NdOneButtonBottomSheetDialog;
import mobi.valremex.nd.NdStoryCaptureActivity;
import mobi.valremex.nd.NdUserReportBottomSheet;
import mobi.valremex.profile.NdUserProfileActivity;
import mobi.valremex.util.uploadservice.AudioUploadService;
import mobi.valremex.util.uploadservice.PrivateVideoUploadService;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.com.pelmelin.support.permission.PermissionManager;
import tr.com.pelmelin.support.uploadmanager.FileUploadInterceptor;
import tr.com.pelmelin.support.uploadmanager.FileUploadService;
import tr.com.pelmelin.videochat.enumerations.VideoChatServerEvent;

/**
 * Besides being the screen, this activity is the FileUploadInterceptor listener: a completed
 * upload triggers a fresh read, and an upload error turns every pending "sending" track into
 * "notsent".
 */
public class NdMessageView extends CoreFragmentActivity implements FileUploadInterceptor.FileUploadListener {
    /**
     * The one model every path shares: readCallback clears and refills its message list,
     * sendMessage appends local tracks, the upload error handler edits track status, and the
     * adapter is handed this same object. Being final, the adapter and all callbacks always see
     * one instance.
     */
    private final Playlist conversation = new Playlist();
    private ListView messageList;
    private String username;
    private String userId;
    private LinearLayout contentLayout;
    private String conversationId;
    private String receiverName;
    /**
     * Last measured gap, in pixels, between the root view height and the bottom of the visible
     * window frame; checkKeyboardVisibility compares each new gap with this one.
     */
    private int keyboardHeight;
    private RelativeLayout inputBar;
    private RelativeLayout assistantBar;
    private RelativeLayout supportBar;
    private TextView helpLinkButton;
    private EditText messageInput;
    private ZoomableNetworkImageView fullImageView;
    /**
     * Copy of the showAll flag from the last read that got past the early return; the scroll
     * listener shows scrollToBottomCard at the top of the list only while this is true.
     */
    private boolean showAllMessages = false;
    private TextView sendButton;
    private View toolbarView;
    /**
     * True while no conversation id exists yet, so sends go to a URL built from receiverName.
     * conversationCallback clears it once the server returns con_id, and refreshMessages skips
     * polled reads while it is set.
     */
    private boolean isComposeMode;
    private CardView scrollToBottomCard;
    private boolean isSupportRequest;
    private String supportRequestUrl;
    private boolean isActive;
    private boolean isAssistant;
    private boolean whitelisted = false;
    private int fanPoints;
    private String otherUserId;
    private String otherUsername;
    private FileUploadInterceptor fileUploadInterceptor;
    /**
     * The allowed flags decide whether a click on an activated media button goes ahead; otherwise
     * the matching disallowed message is shown.
     */
    private boolean photoAllowed;
    private boolean videoAllowed;
    private boolean audioAllowed;
    private String photoDisallowedMessage;
    private String videoDisallowedMessage;
    private String audioDisallowedMessage;
    /**
     * The enabled flags only control button visibility. Nothing in this class hides a button again
     * once one of these made it visible.
     */
    private boolean photoEnabled;
    private boolean videoEnabled;
    private boolean audioEnabled;
    /**
     * Both binders stay null until their service connects; isUploadInProgress treats a null video
     * binder as no upload.
     */
    private FileUploadService.FileUploadBinder videoUploadBinder;
    private FileUploadService.FileUploadBinder audioUploadBinder;
    private ServiceConnection videoServiceConnection;
    private ServiceConnection audioServiceConnection;
    /**
     * Set when a video upload finishes so that the next read skips its nothing-changed shortcut
     * once; readCallback clears it.
     */
    private boolean videoUploadSucceeded;
    private ImageView moreOptionsButton;
    private boolean avatarNavbarSet;
    /**
     * Set by scrollToLatest. markConversationRead turns it into showAll=1 on the request, and it
     * also disables readCallback's early return until a full rebuild resets it.
     */
    private boolean showAllRequested = false;
    /**
     * Id of the voice message the player last prepared; it is handed to the adapter as its
     * highlight query after each rebuild and cleared by resetRecorderUi.
     */
    private String playingAudioId = null;
    private ImageButton cameraButton;
    private ImageButton galleryButton;
    private ImageButton videoButton;
    /**
     * Handles the compose_for_api response. A response without con_id is treated as profile data
     * for a thread that does not exist yet; a response with con_id switches the screen into read
     * mode.
     */
    private final ApiRequests.ResponseListener2<JSONObject> conversationCallback = new ApiRequests.ResponseListener2<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean fromCache, boolean async) {
            // No conversation yet: copy the receiver's profile into the Playlist and into
            // otherUserId and otherUsername, which the profile and media paths prefer while in
            // compose mode.
            if (!response.has("con_id")) {
                String receiverAvatar = response.optString("user_2_photo_720");
                // optString with a fallback returns the fallback when the key is absent or null,
                // so a missing display name falls back to user_2_name.
                String receiverTitle = response.optString("user_2_display_name", response.optString("user_2_name"));
                int receiverAge = response.optInt("to_user_age");
                NdMessageView.this.otherUserId = response.optString("user_2_id");
                NdMessageView.this.otherUsername = response.optString("user_2_username");

                boolean receiverSubscribed = response.optBoolean("to_user_subscribed");
                boolean receiverVerified = response.optBoolean("to_user_verified");
                boolean isBlocked = response.optBoolean("blocked");
                // -1 is the color used when the server sends no icon color. With
                // online_icon_filled the server supplies both the state and the color; otherwise
                // the boolean maps to 1 or 0. For example to_user_is_online true gives 1 with
                // color -1.
                int receiverOnline = 0;
                int receiverOnlineColor = -1;
                if (response.has("online_icon_filled")) {
                    receiverOnline = response.optInt("online_icon_filled");
                    receiverOnlineColor = ImageViewStyler.parseStatus(response.optString("online_icon_color"));
                } else {
                    receiverOnline = response.optBoolean("to_user_is_online") ? 1 : 0;
                }

                conversation.setBlocked(isBlocked);
                conversation.setDisplayName(receiverTitle);
                conversation.setAge(receiverAge);
                conversation.setPhotoUrl(receiverAvatar);
                conversation.setSubscribed(receiverSubscribed);
                conversation.setVerified(receiverVerified);

                conversation.setOnlineIconFilled(receiverOnline);
                conversation.setOnlineIconColor(receiverOnlineColor);
                whitelisted = response.optBoolean("is_whitelisted");
                fanPoints = response.optInt("fan_points");
                // These default to true when the keys are missing, unlike readCallback, which
                // defaults them to false.
                photoEnabled = response.optBoolean("send_photo_enabled", true);
                videoEnabled = response.optBoolean("send_video_enabled", true);
                audioEnabled = response.optBoolean("send_audio_enabled", true);
                photoDisallowedMessage = response.optString("send_photo_disallowed_msg");
                videoDisallowedMessage = response.optString("send_video_disallowed_msg");
                audioDisallowedMessage = response.optString("send_audio_disallowed_msg");

                // Only visibility is switched on here; the buttons keep the deactivated state from
                // onCreate. Their click handlers therefore show the disallowed message until a
                // read response activates them.
                if (photoEnabled) {
                    cameraButton.setVisibility(View.VISIBLE);
                }

                if (videoEnabled) {
                    videoButton.setVisibility(View.VISIBLE);
                }

                if (audioEnabled) {
                    audioButton.setVisibility(View.VISIBLE);
                }

                // emptyStateShown keeps renderEmptyState to a single run per activity instance.
                if (!emptyStateShown) {
                    renderEmptyState(response);
                }
                // avatarNavbarSet limits setToolbarLayout to one call; readCallback checks the
                // same flag, so whichever response arrives first installs the toolbar.
                if (!avatarNavbarSet) {
                    setToolbarLayout(2131558747);

                    if (getToolbar() != null) {
                        ((NetworkFramedImageView) getToolbar().findViewById(2131362578)).setDefaultImageResId(2131231515);
                    }

                    avatarNavbarSet = true;
                }
            } else {
                // The server now reports an existing conversation. Clearing receiverName lets
                // readCallback refill it from the other username, and the read is started at once.
                NdMessageView.this.conversationId = response.optString("con_id");
                NdMessageView.this.receiverName = null;
                isComposeMode = false;
                NdMessageView.this.markConversationRead();
            }
            // Runs on both branches, so the sender photo is updated whether or not a conversation
            // exists yet.
            conversation.setSenderPhoto(response.optString("sender_photo"));
        }
    };
    /**
     * Handles msg_read responses. It decides whether anything changed, then rebuilds all
     * conversation, permission, toolbar and message state from the response.
     */
    private final ApiRequests.ResponseListener2<JSONObject> readCallback = new ApiRequests.ResponseListener2<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean fromCache, boolean async) {
            // A response without a conversation object is ignored entirely; no view or field
            // changes.
            JSONObject conversationData = response.optJSONObject("conversation");
            if (conversationData == null) {
                return;
            }
            // Nothing changed since the last poll: only refresh the empty state
            if (!showAllRequested
                    && conversation.getMessageCount() >= response.optInt("msg_count")
                    && conversation.getStrangerRead() == conversationData.optInt("stranger_read")) {
                if (conversation.getMessages().isEmpty()) {
                    if (!emptyStateShown) {
                        renderEmptyState(response);
                    }
                } else {
                    NdMessageView.this.findViewById(2131362422)
                            .setVisibility(View.GONE);
                }
                // Even when nothing else changed, processing continues if msg_count is exactly 1
                // or a video upload just finished. For example, an unchanged count of 5 with no
                // upload returns here, while an unchanged count of 1 still rebuilds.
                if (response.optInt("msg_count") != 1 && !NdMessageView.this.videoUploadSucceeded) {
                    return;
                }
                // Consumes the one-shot flag so later unchanged polls take the early return again.
                NdMessageView.this.videoUploadSucceeded = false;
            }
            // From here on the response is applied in full, and showAllRequested is cleared so the
            // next poll may use the shortcut again.
            conversation.setActive(conversationData.optBoolean("active"));
            conversation.setPhotoDeleteEnabled(conversationData.optBoolean("delete_photo_message_enabled"));
            conversation.setVideoDeleteEnabled(conversationData.optBoolean("delete_video_message_enabled"));
            showAllRequested = false;

            whitelisted = conversationData.optBoolean("is_whitelisted");
            fanPoints = conversationData.optInt("fan_points");
            photoEnabled = conversationData.optBoolean("send_photo_enabled");
            photoAllowed = conversationData.optBoolean("send_photo_allowed");
            photoDisallowedMessage = conversationData.optString("send_photo_disallowed_msg");
            audioEnabled = conversationData.optBoolean("send_audio_enabled");
            audioAllowed = conversationData.optBoolean("send_audio_allowed");
            audioDisallowedMessage = conversationData.optString("send_audio_disallowed_msg");
            videoEnabled = conversationData.optBoolean("send_video_enabled");
            videoAllowed = conversationData.optBoolean("send_video_allowed");
            videoDisallowedMessage = conversationData.optString("send_video_disallowed_msg");
            videoEnabled = conversationData.optBoolean("send_video_enabled");
            // Buttons are only ever shown and activated here, never hidden or deactivated, so a
            // later response with a false flag leaves them as they are. The click handlers recheck
            // the allowed fields, so a revoked permission still shows the disallowed message.
            if (videoEnabled && videoButton.getVisibility() != View.VISIBLE) {
                videoButton.setVisibility(View.VISIBLE);
            }

            videoAllowed = conversationData.optBoolean("send_video_allowed");
            if (videoAllowed && !videoButton.isActivated()) {
                videoButton.setActivated(true);
            }
            videoDisallowedMessage = conversationData.optString("send_video_disallowed_msg");

            photoEnabled = conversationData.optBoolean("send_photo_enabled");
            // Camera and gallery share the photo flags, and only the gallery button's state is
            // checked before both are updated.
            if (photoEnabled && galleryButton.getVisibility() != View.VISIBLE) {
                galleryButton.setVisibility(View.VISIBLE);
                cameraButton.setVisibility(View.VISIBLE);
            }

            photoAllowed = conversationData.optBoolean("send_photo_allowed");
            if (photoAllowed && !galleryButton.isActivated()) {
                galleryButton.setActivated(true);
                cameraButton.setActivated(true);
            }
            photoDisallowedMessage = conversationData.optString("send_photo_disallowed_msg");

            audioEnabled = conversationData.optBoolean("send_audio_enabled");
            if (audioEnabled && audioButton.getVisibility() != View.VISIBLE) {
                audioButton.setVisibility(View.VISIBLE);
            }
            audioAllowed = conversationData.optBoolean("send_audio_allowed");
            if (audioAllowed && !audioButton.isActivated()) {
                audioButton.setActivated(true);
            }
            audioDisallowedMessage = conversationData.optString("send_audio_disallowed_msg");

            // The stored count is what the next poll compares msg_count against in the
            // early-return test.
            conversation.setMessageCount(response.optInt("msg_count"));
            conversation.setSenderName(response.optString("user_1_name"));
            conversation.setSenderPhoto(response.optString("user_1_photo"));
            conversation.setSenderVerified(response.optBoolean("user_1_verified"));
            conversation.setSenderSubscribed(response.optBoolean("user_1_subscribed"));
            conversation.setOtherUsername(response.optString("user_2_name"));
            conversation.setPhotoUrl(response.optString("user_2_photo_720"));
            conversation.setBlocked(response.optBoolean("blocked_user"));
            conversation.setVerified(response.optBoolean("user_2_verified"));
            conversation.setSubscribed(response.optBoolean("user_2_subscribed"));
            conversation.setDisplayName(response.optString("user_2_display_name"));
            conversation.setSystemUser(response.optBoolean("user_2_system_user"));
            conversation.setLinkParsingEnabled(conversationData.optBoolean("link_parsing_enabled"));
            conversation.setDirectSocial(response.optBoolean("user_2_direct_social"));
            conversation.setAge(response.optInt("user_2_age"));
            conversation.setWarningShown(conversationData.optBoolean("warning_being_shown"));
            // A call is possible only when both the server flag and the call-button feature flag
            // are true.
            boolean canBeCalled = conversationData.optBoolean("can_be_called") && FeatureFlags.areCallButtonsEnabled();
            conversation.setCallable(canBeCalled);
            int receiverOnline = 0;
            int receiverOnlineColor = -1;
            if (response.has("online_icon_filled")) {
                receiverOnline = response.optInt("online_icon_filled");
                receiverOnlineColor = ImageViewStyler.parseStatus(response.optString("online_icon_color"));
            } else {
                receiverOnline = response.optBoolean("user_2_online") ? 1 : 0;
            }
            conversation.setOnlineIconFilled(receiverOnline);
            conversation.setOnlineIconColor(receiverOnlineColor);

            // Fills receiverName from the other username when it is unset, for example after
            // conversationCallback cleared it on receiving con_id.
            if (receiverName == null) {
                receiverName = conversation.getOtherUsername();
            }

            // stranger_read is kept so the next poll's early-return test can tell when the other
            // side's read state changed.
            conversation.setConversationId(conversationData.optString("id"));
            conversation.setStrangerRead(conversationData.optInt("stranger_read"));
            // The owner id is set only when the conversation's user_id equals this user's id;
            // otherwise the previous owner id stays.
            if (userId.equals(conversationData.optString("user_id"))) {
                conversation.setOwnerId(userId);
            }

            conversation.setAssistant(response.optBoolean("user_2_is_assistant_user", false));
            conversation.setSupportRequest(response.optBoolean("is_support_request", false));

            // users may arrive either as an object keyed "1" or as an array. The object form wins
            // when present; for the array the first element is taken as the other user's id.
            JSONObject conversationUsers = conversationData.optJSONObject("users");
            JSONArray conversationUsersArray = conversationData.optJSONArray("users");
            if (conversationUsers != null) {
                conversation.setOtherUserId(conversationUsers.optString("1"));
            } else {
                if (conversationUsersArray != null) {
                    conversation.setOtherUserId(conversationUsersArray.optString(0));
                }
            }

            JSONArray messages = response.optJSONArray("msgs");
            // The recorder receives the other user's id and the conversation owner id through
            // these setters on every full read.
            voiceRecorder.setServerUrl(conversation.getOtherUserId());
            voiceRecorder.setAuthToken(conversation.getOwnerId());

            JSONObject conf = conversationData.optJSONObject("audio_config");
            // A missing audio_config and a config without the key both fall back to the
            // VoiceRecorder defaults.
            voiceRecorder.setMaxLength(conf == null ? VoiceRecorder.MAX_DEFAULT_LENGTH : conf.optLong("max_capture_duration_ms", VoiceRecorder.MAX_DEFAULT_LENGTH));
            voiceRecorder.setMinLength(conf == null ? VoiceRecorder.MIN_MAX_DEFAULT_LENGTH : conf.optLong("min_capture_duration_ms", VoiceRecorder.MIN_MAX_DEFAULT_LENGTH));

            // The whole list is rebuilt from the server, so local "sending" tracks added by
            // sendMessage disappear here and are replaced by whatever the server returns.
            conversation.getMessages().clear();
            int i;
            JSONObject obj;
            if (messages != null) {
                try {
                    // One try wraps the whole loop. An exception on any element, such as a
                    // non-object entry that makes obj null, stops the loop, keeps the tracks
                    // already added and drops the rest.
                    for (i = 0; i < messages.length(); i++) {
                        obj = messages.optJSONObject(i);
                        Playlist.Track track = new Playlist.Track();
                        track.setId(obj.optString("id"));
                        track.setFromId(obj.optString("from_id"));
                        track.setToId(obj.optString("to_id"));
                        track.setBody(obj.optString("body"));
                        track.setDate(obj.optString("date"));
                        track.setConversationId(obj.optString("conversation_id"));
                        String type = obj.optString("type");
                        track.setSecondsAgo(obj.optLong("secsago"));
                        track.setTranslation(obj.optString("translated"));
                        // photo and error keep their type, and their image URLs come from
                        // small_url and big_url, which are set after the switch. video, sticker
                        // and audio read extra fields. Any other value, including "text" or a
                        // missing type, becomes "text".
                        switch (type) {
                            case "photo":
                                track.setType(type);
                                break;
                            case "error":
                                track.setType(type);
                                break;
                            case "video":
                                track.setType(type);
                                track.setThumbnailUrl(obj.optString("thumbnail"));
                                track.setVideoUrl(obj.optString("video"));
                                break;
                            case "sticker": {
                                track.setStickerId(obj.optString("sticker_id"));
                                track.setStickerSetId(obj.optString("sticker_set_id"));
                                track.setType(type);
                                break;
                            }
                            case "audio": {
                                track.setAudioUrl(obj.optString("audio"));
                                JSONArray waveForm = obj.optJSONArray("waveForm");
                                if (waveForm != null) {
                                    track.setWaveform(SampleMath.parseSamples(waveForm));
                                }
                                // Duration is stored as a string and defaults to "0" when absent.
                                track.setDuration(obj.optString("duration", "0"));
                                track.setListened(obj.optBoolean("listened"));
                                track.setObjectId(obj.optString("objectId"));
                                track.setType(type);
                                break;
                            }
                            default:
                                track.setType("text");
                                break;
                        }
                        track.setDeleted(false);
                        track.setSmallUrl(obj.optString("small_url"));
                        track.setBigUrl(obj.optString("big_url"));
                        // Ends as the index of the user's last own message; for example own
                        // messages at positions 0, 2 and 5 leave 5.
                        if (track.getFromId().equals(NdMessageView.this.userId)) {
                            conversation.setLastOwnMessageIndex(i);
                        }
                        // An ad link is attached only when both url and text are non-null, and its
                        // text is stored as the track status.
                        if (!obj.isNull("ad_link")) {
                            JSONObject adLink = obj.optJSONObject("ad_link");
                            if (adLink != null && !adLink.isNull("url") && !adLink.isNull("text")) {
                                track.setLinkUrl(adLink.optString("url"));
                                track.setStatus(adLink.optString("text"));
                            }
                        }
                        track.setPrivateVideoId(obj.optString("privateVideoId", ""));
                        track.setUploading(false);
                        conversation.addMessage(track);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // showAll loads the other user's 350-pixel photo into the scroll card. The card is
            // shown at once only if the list already sits at its first row; otherwise the scroll
            // listener shows it when the user reaches the top.
            if (response.optBoolean("showAll")) {
                if (response.has("showAllText")) {
                    response.optString("showAllText");
                }
                NetworkFramedImageView scrollButton = (NetworkFramedImageView) NdMessageView.this.scrollToBottomCard.findViewById(2131362585);
                scrollButton.setImageUrl(response.optString("user_2_photo_350"), CoreApplication.getInstance().getImageLoader());

                showAllMessages = true;
                if (NdMessageView.this.messageList.getFirstVisiblePosition() == 0) {
                    NdMessageView.this.scrollToBottomCard.setVisibility(View.VISIBLE);
                }
            } else {
                showAllMessages = false;
            }
            // The empty-state panel is hidden whenever messages exist, but renderEmptyState runs
            // at most once.
            if (conversation.getMessages().isEmpty()) {
                if (!emptyStateShown) {
                    renderEmptyState(response);
                }
            } else {
                NdMessageView.this.findViewById(2131362422)
                        .setVisibility(View.GONE);
            }
            // The adapter receives the same Playlist instance, and the audio highlight is
            // reapplied because the tracks were recreated.
            messageAdapter.setMessageList(conversation);
            messageAdapter.setHighlightQuery(NdMessageView.this.playingAudioId);

            // The rebuild dropped any placeholder, so it is re-added while a video upload for this
            // conversation is queued or running.
            if (isUploadInProgress()) {
                messageAdapter.addSendingPlaceholder();
            }

            if (!avatarNavbarSet) {
                setToolbarLayout(2131558747);
                if (getToolbar() != null) {
                    ((NetworkFramedImageView) getToolbar().findViewById(2131362578)).setDefaultImageResId(2131231515);
                }

                avatarNavbarSet = true;
            }

            // The call button in the toolbar follows isCallable on every full read, unlike
            // onToolbarLayoutAdded, which sets it once.
            if (conversation.isCallable()) {
                NdMessageView.this.toolbarView.findViewById(2131362312)
                        .setVisibility(View.VISIBLE);
                ((ImageView) NdMessageView.this.toolbarView.findViewById(2131362312)).setImageResource(2131231234);
            } else {
                NdMessageView.this.toolbarView.findViewById(2131362312)
                        .setVisibility(View.GONE);
            }

            // The more-options button is toggled only once the toolbar exists and
            // moreOptionsButton has been assigned in onToolbarLayoutAdded.
            boolean hasMoreOptionsMenu = conversationData.optBoolean("more_options_enabled");
            if (NdMessageView.this.moreOptionsButton != null) {
                if (hasMoreOptionsMenu) {
                    NdMessageView.this.moreOptionsButton.setVisibility(View.VISIBLE);
                } else {
                    NdMessageView.this.moreOptionsButton.setVisibility(View.GONE);
                }
            }

            // The conversation id field is parsed as a long and passed to NotificationSync.cancel
            // after every full read.
            app.chat.media.NotificationSync.getInstance(NdMessageView.this).cancel(Long.parseLong(conversationId));
        }
    };
    /**
     * Registered with LocalBroadcastManager in onResume and unregistered in onPause, so upload
     * broadcasts only reach a resumed screen.
     */
    private BroadcastReceiver uploadSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NdMessageView.this.onUploadSuccess();
        }
    };
    private BroadcastReceiver uploadErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NdMessageView.this.onStoryUploadError();
        }
    };
    /**
     * registerForActivityResult is called in a field initializer because AndroidX requires
     * launchers to be registered before the activity reaches STARTED. The photo picker returns
     * null on cancel, and handleGalleryResult ignores that.
     */
    private final ActivityResultLauncher galleryLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia(),
            uri -> handleGalleryResult(uri));
    /**
     * Only the result code is used; the captured image's Uri comes from
     * MediaCaptureHelper.getImageUri.
     */
    private final ActivityResultLauncher cameraLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
            result -> handleCameraResult(result));
    /**
     * Replaced on every postMessageRequest call with the URL, params and compose flag of the
     * newest send.
     */
    private PendingRequest pendingRequest;
    /**
     * Handles msg/send responses. Success reloads the thread; failure shows the server's flash
     * text and drops the optimistic local track.
     */
    private final ApiRequests.ResponseListener2<JSONObject> sendCallback = new ApiRequests.ResponseListener2<JSONObject>() {
        @Override
        public void onResponse(JSONObject response, boolean fromCache, boolean async) {
            // Success requires success to be present, non-null and true; anything else takes the
            // failure branch.
            if (!response.isNull("success") && response.optBoolean("success")) {
                // In compose mode the result field is the new conversation id, which the following
                // markConversationRead uses in its URL.
                if (isComposeMode) {
                    conversationId = response.optString("result");
                }
                AnalyticsLogger.logMessageSendSuccess();
                // The read that follows rebuilds the list, replacing the local "sending" track
                // with the server's copy.
                markConversationRead();
                // 120 dpi is DisplayMetrics.DENSITY_LOW; only on such screens is the keyboard
                // hidden and focus cleared after a send.
                if (getResources().getDisplayMetrics().densityDpi == 120) {
                    ((InputMethodManager) NdMessageView.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(NdMessageView.this.messageInput.getWindowToken(), 0);
                    NdMessageView.this.messageInput.clearFocus();
                }
            } else {
                // A non-null flash is shown to the user and logged; with no flash, only a
                // null-failure event is logged.
                if (!response.isNull("flash")) {
                    String message = response.optString("flash");
                    AppUtils.showMessage(NdMessageView.this, message);
                    AnalyticsLogger.logMessageSendSuccessWithError(message);
                } else {
                    AnalyticsLogger.logMessageSendFailNull();
                }
                // On failure the newest track is removed only while it is still a local
                // "sending" track that sendMessage appended.
                int lastIndex = conversation.getMessages().size() - 1;
                if (lastIndex >= 0 && "sending".equals(conversation.getMessage(lastIndex).getStatus())) {
                    Playlist.Track track = conversation.getMessage(lastIndex);
                    conversation.removeMessage(track);
                    messageAdapter.notifyDataSetChanged();
                }
            }
        }
    };
    private Timer pollTimer;
    private ConversationEventReceiver conversationEventListener;
    private BubbleLayout recordBubble;

    /**
     * Builds the launch intent. onCreate reads these extras back, and the presence of
     * conversationId and receiverName decides between reading an existing thread and starting
     * compose mode.
     */
    public static Intent createIntent(Context context, MessageViewIntentParams params) {
        Intent intent = new Intent(context, NdMessageView.class);
        intent.putExtra("receiverName", params.getReceiverName());
        intent.putExtra("conversationId", params.getConversationId());
        intent.putExtra("initialMessage", params.getInitialMessage());
        intent.putExtra("isSupportRequest", params.isSupportRequest());
        intent.putExtra("supportRequestUrl", params.getSupportRequestUrl());
        intent.putExtra("isActive", params.isActive());
        intent.putExtra("isAssistant", params.isAssistant());
        return intent;
    }

    @Override
    public boolean isToolbarCustom() {
        return true;
    }

    /**
     * Only a RESULT_OK capture is sent; the image is taken from the Uri MediaCaptureHelper kept
     * for the capture.
     */
    private void handleCameraResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Uri captureUri = MediaCaptureHelper.getImageUri();
            sendMediaMessage(captureUri);
        }
    }

    /**
     * A null Uri means the picker was cancelled, so nothing is sent.
     */
    private void handleGalleryResult(Uri uri) {
        if (uri != null) {
            sendMediaMessage(uri);
        }
    }

    /**
     * Runs on every global layout pass. For example, a root height of 2000 and a visible bottom of
     * 1200 give a gap of 800; since that exceeds 150 and differs from the stored height,
     * onKeyboardDismissed runs. In multi-window mode on API 24+ the check is skipped and
     * keyboardHeight keeps its old value.
     */
    private void checkKeyboardVisibility() {
        if (Build.VERSION.SDK_INT >= 24 && isInMultiWindowMode()) {
            return;
        }
        Rect r = new Rect();
        contentLayout.getWindowVisibleDisplayFrame(r);
        int heightDiff = contentLayout.getRootView().getHeight() - r.bottom;
        if (keyboardHeight != heightDiff && heightDiff > 150) {
            onKeyboardDismissed();
        }
        keyboardHeight = heightDiff;
    }

    private void onKeyboardDismissed() {
        // Intentionally left empty
    }

    /**
     * Marks showAll as requested so the read sent next carries showAll=1 and skips the early
     * return. It then jumps to the last adapter row at once, before the response arrives.
     */
    private void scrollToLatest(View view) {
        showAllRequested = true;
        markConversationRead();
        messageList.setSelection(messageAdapter.getCount() - 1);
    }

    /**
     * Acts as a play/pause toggle for the voice message in the overlay.
     */
    private void toggleAudioRecording(View view) {
        if (audioPlayer.isPlaying()) {
            audioPlayer.pause();
        } else {
            audioPlayer.resume();
        }
    }

    private MessageAdapter messageAdapter;
    private boolean emptyStateShown;

    /**
     * Reacts only to events whose id matches the other user's id. It reads at once and then
     * restarts polling with a 10-second delay and period, so the next poll comes 10 s after the
     * event rather than on the old schedule.
     */
    private void onConversationEvent(String id) {
        if (conversation != null &&
                conversation.getOtherUserId() != null &&
                conversation.getOtherUserId().equals(id))

        {
            refreshOnUiThread();
            startPolling(10_000, 10_000);
        }
    }

    /**
     * System users have no profile. In compose mode the ids come from the compose response,
     * because the Playlist is not filled yet.
     */
    private void openAvatarProfile(View view) {
        if (!conversation.isSystemUser()) {
            if (isComposeMode) {
                openUserProfile(otherUserId, otherUsername);
            } else {
                openUserProfile(conversation.getOtherUserId(), conversation.getOtherUsername());

            }
        }
    }

    /**
     * Same routing as the avatar click, for the name in the toolbar.
     */
    private void openNameProfile(View view) {
        if (!conversation.isSystemUser()) {
            if (isComposeMode) {
                openUserProfile(otherUserId, otherUsername);
            } else {
                openUserProfile(conversation.getOtherUserId(), conversation.getOtherUsername());

            }
        }
    }

    private void openUserProfile(String profileUserId, String profileUsername) {
        NdUserProfileActivity.start(this, profileUserId, profileUsername);
    }

    private void onBackButtonClicked(View view) {
        onBackPressed();
    }

    private void onSendError(VolleyError error) {
        AnalyticsLogger.logMessageSendFail(error.getMessage());
        setProgressVisible(false);
    }

    /**
     * Used by the empty-state photo. The profile opens only when the conversation does not hide
     * it.
     */
    private void openProfileIfAllowed(String userId, String username, View view) {
        if (!conversation.isProfileHidden()) {
            openUserProfile(userId, username);
        }
    }

    /**
     * Slides the record panel out. At progress 50 or below the progress bar is first animated back
     * to 0 and the audio panel returned to full alpha and no offset, and the slide starts when
     * that animation ends. Above 50 (inside the seek zone) the panel slides out at once. The input
     * bar returns to its resting position either way.
     */
    private void animateRecordPanelHide() {
        final Animation slideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), 2130772016);
        slideAnimation.setDuration(300);

        if (recordProgressBar.getProgress() <= 50) {
            ViewAnimations.animateProgress(recordProgressBar, recordProgressBar.getProgress(), 0, 300);
            audioPanel.animate()
                    .alpha(1f)
                    .translationX(0)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            recordPanel.startAnimation(slideAnimation);
                            recordPanel.setVisibility(View.GONE);
                            inputBar.animate().translationY(0).setDuration(300);
                        }
                    });
        } else {
            recordPanel.startAnimation(slideAnimation);
            recordPanel.setVisibility(View.GONE);
            inputBar.animate().translationY(0).setDuration(300);
        }
    }

    /**
     * Pushes the input bar down by its own height and resets the audio panel's alpha, offset and
     * progress left over from the last gesture before sliding the record panel in.
     */
    private void animateRecordPanelShow() {
        inputBar.animate().translationY(inputBar.getHeight()).setDuration(300);
        audioPanel.setAlpha(1f);
        audioPanel.setTranslationX(0);
        recordProgressBar.setProgress(0);
        recordPanel.setVisibility(View.VISIBLE);
        Animation slideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), 2130772017);
        slideAnimation.setDuration(300);
        recordPanel.startAnimation(slideAnimation);
    }

    /**
     * Marks the conversation as blocked and shows a sheet. The button click does nothing;
     * dismissing the sheet sets result 1462 and finishes, and when fromNotification is set and
     * this is the task root, the main container opens on its messages section.
     */
    @Override
    public void onUserBlocked(String message) {
        conversation.setBlocked(true);
        NdOneButtonBottomSheetDialog bottomSheet = new NdOneButtonBottomSheetDialog.BottomSheetBuilder()
                .setDescription(message)
                .setButtonText(getResources().getString(2132017719))
                .setImageRes(2131231079)
                .setListener(new NdOneButtonBottomSheetDialog.BottomSheetListener() {
                    @Override
                    public void onButtonClicked() {
                    }

                    @Override
                    public void onDismissed() {
                        setResult(1462);
                        finish();
                        if (fromNotification && isTaskRoot()) {
                            Intent intent = new Intent(NdMessageView.this, MainContainerActivity.class);
                            intent.putExtra("navigation", "messages");
                            CoreApplication.getInstance().startActivity(intent);
                        }
                    }
                })
                .build();
        showDialog(bottomSheet);
    }

    @Override
    public void onUserUnblocked(String message) {
        conversation.setBlocked(false);
    }

    /**
     * Keeps the binder for the audio upload service once connected; BIND_AUTO_CREATE starts the
     * service if needed.
     */
    private void bindAudioUploadService() {
        audioServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                audioUploadBinder = (FileUploadService.FileUploadBinder) service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        bindService(new Intent(this, AudioUploadService.class), audioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * When the video upload service connects with an upload already queued or running for this
     * conversation, a sending placeholder is added so the thread shows it.
     */
    private void bindVideoUploadService() {
        videoServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                videoUploadBinder = (FileUploadService.FileUploadBinder) service;
                if (isUploadInProgress()) {
                    messageAdapter.addSendingPlaceholder();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        bindService(new Intent(this, PrivateVideoUploadService.class), videoServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Called at the end of onCreate; onDestroy unbinds both connections.
     */
    private void bindUploadServices() {
        bindVideoUploadService();
        bindAudioUploadService();
    }

    /**
     * Called from the Timer thread. In compose mode there is no conversation to read, so nothing
     * happens; otherwise the read is posted to the UI thread.
     */
    private void refreshMessages() {
        if (isComposeMode) return;
        refreshOnUiThread();
    }

    /**
     * Expects a connected video binder; the only caller reaches it after isUploadInProgress
     * returned true. The last entry with state 1 wins, and the result is capped at 99. For
     * example, entries at state 2/100 and state 1/45 give 45, and a single state-1 entry at 100
     * gives 99.
     */
    private int computeUploadProgress() {
        List<FileUploadService.FileUploadProgress> progressList = videoUploadBinder.getProgressList();
        int uploadProgress = 0;

        if (progressList != null) {
            for (FileUploadService.FileUploadProgress progress : progressList) {
                if (progress.getState() == 1) {
                    uploadProgress = progress.getProgress();
                }
            }
        }

        return Math.min(uploadProgress, 99);
    }

    /**
     * Clears the persisted success flag so onResume does not repeat this, then forces the next
     * read past its early return and reads.
     */
    private void onVideoUploadSuccess() {
        CoreApplication.getInstance().getPreferences().putBoolean("private_video_upload_success", false);
        videoUploadSucceeded = true;
        refreshMessages();
    }

    @Override
    public void onUploadSuccess() {
        onVideoUploadSuccess();
    }

    @Override
    public void onStoryUploadError() {
        onVideoUploadSuccess();
    }

    /**
     * Only mobile and Wi-Fi are checked; any other transport counts as unavailable. sendMessage
     * uses this to decide whether to add a local track.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobileNetwork != null && mobileNetwork.isConnected()) || (wifiNetwork != null && wifiNetwork.isConnected());
    }

    /**
     * Looks only at the newest progress entry. States 0 and 1 count as active, and only when the
     * entry's echo bundle names this conversation's other user; for example an active upload to
     * another user returns false.
     */
    private boolean isUploadInProgress() {
        if (videoUploadBinder == null) return false;

        if (videoUploadBinder.getProgressList() != null && videoUploadBinder.getProgressList().size() > 0) {
            FileUploadService.FileUploadProgress progress = (FileUploadService.FileUploadProgress) videoUploadBinder.getProgressList().get(videoUploadBinder.getProgressList().size() - 1);
            if (progress.getState() == 0 || progress.getState() == 1) {
                return progress.getEcho().getString("userId", "").equals(conversation.getOtherUserId());
            }
        }

        return false;
    }

    /**
     * Issues the read that readCallback processes. Params stay null unless showAll was requested.
     * Support requests use their own endpoint, and the URL ends with the conversationId field, so
     * that field must be set before calling.
     */
    private void markConversationRead() {
        Map<String, String> params = null;
        if (showAllRequested) {
            params = new HashMap<>(1);
            params.put("showAll", "1");
        }

        messageList.setClickable(false);
        invalidateOptionsMenu();
        String msg = "msg/msg_read/";
        if (isSupportRequest) {
            msg = "supportrequest/msg_read/";
        }
        request(Request.Method.GET, msg + conversationId, params, readCallback);
    }

    private AudioPlr audioPlayer;
    private VoiceRecorder voiceRecorder;
    private View recordingOverlay;
    private RelativeLayout recordPanel;
    private LinearLayout audioPanel;
    private ProgressBar recordProgressBar;
    private ProgressBar playbackProgressBar;
    private ImageView recordIcon;
    private TextView recordTimeText;
    private ImageView playButton;
    private ImageButton audioButton;
    private TextView recordStatusText;
    private SeekBar audioSeekBar;
    private ImageView cancelRecordButton;

    /**
     * Returns the playback overlay to idle: controls disabled, pause icon, status text reset,
     * overlay faded out over 300 ms and hidden when done, and the adapter highlight cleared.
     */
    private void resetRecorderUi() {
        audioSeekBar.setEnabled(false);
        cancelRecordButton.setEnabled(false);
        playButton.setEnabled(false);
        playButton.setImageResource(2131231161);
        recordStatusText.setText(2132017844);
        ViewAnimations.fadeOut(recordingOverlay, 300, new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                recordingOverlay.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });

        playingAudioId = null;
        messageAdapter.setHighlightQuery(null);
    }

    /**
     * Empty text is ignored. The request is sent first and a local "sending" track is added only
     * when the network check passes. For example, an offline text send still posts the request but
     * adds nothing to the list. Stickers are stored with type "sticker", everything else as
     * "text".
     */
    public void sendMessage(String messageText, String type) {
        if (TextUtils.isEmpty(messageText)) return;

        // Compose mode posts to the receiverName URL with this user's name as the subject, since
        // no conversation id exists yet.
        if (isComposeMode) {
            Map<String, String> params = new HashMap<>(2);
            params.put("body", messageText);
            params.put("subject", username);
            String url = "msg/send/";
            if (isSupportRequest) {
                url = "supportrequest/send/";
            }
            postMessageRequest(url + receiverName, params, true);
        } else {
            Map<String, String> params = new HashMap<>(4);
            params.put("body", messageText);
            params.put("con_id", conversation.getConversationId());
            String url = "msg/send/";
            if (isSupportRequest) {
                url = "supportrequest/send/";
            }
            // return_on_error is built before the URL is replaced: plain messages post to
            // msg/send/ plus the other username, but return_on_error carries msg/send/ plus the
            // conversation id.
            params.put("return_on_error", url + conversation.getConversationId());

            if (isSupportRequest) {
                url = "supportrequest/send/" + conversation.getConversationId();
            } else {
                url = "msg/send/" + conversation.getOtherUsername();
            }
            postMessageRequest(url, params, false);
        }

        // Any visible empty-state panel is hidden as soon as a message is sent.
        View emptyStateView = findViewById(2131362422);
        if (emptyStateView.getVisibility() == View.VISIBLE) {
            findViewById(2131362422)
                    .setVisibility(View.GONE);
        }

        Playlist.Track track = new Playlist.Track();
        track.setDate("now");
        track.setBody(messageText);
        track.setFromId(userId);
        track.setStatus("sending");

        if (isNetworkAvailable() && !type.equals("sticker")) {
            track.setType("text");
            conversation.addMessage(track);
            messageAdapter.notifyDataSetChanged();
        } else {
            if (isNetworkAvailable() && type.equals("sticker")) {
                track.setType("sticker");
                conversation.addMessage(track);
                messageAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Records the send in pendingRequest and posts it; server replies go to sendCallback and
     * network errors to onSendError.
     */
    private void postMessageRequest(String url, Map<String, String> params, boolean isNew) {
        pendingRequest = new PendingRequest(url, params, isNew);
        requestWithErrorListener(Request.Method.POST, url, params, sendCallback, volleyError -> onSendError(volleyError));
    }

    /**
     * Grants this package read access to the Uri, then asks MediaUploadHelper for a photo token.
     * The receiver id prefers the compose-mode otherUserId; when it is empty nothing is sent and
     * no placeholder is added.
     */
    private void sendMediaMessage(Uri uri) {
        grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        final String receiverId = otherUserId == null ? conversation.getOtherUserId() : otherUserId;

        if (!TextUtils.isEmpty(receiverId)) {
            MediaUploadHelper.requestMessagePhotoToken(this, new MessageUploadParams(conversationId, uri, userId, receiverId, isSupportRequest));
            messageAdapter.addSendingPlaceholder();
        }
    }

    /**
     * Own messages and already-listened messages are skipped; for others the objectId is posted
     * and the response is ignored.
     */
    private void markAudioListened(Playlist.Track track) {
        if (track.senderId.equals(userId) || track.isListened()) return;
        Map<String, String> rq = new HashMap<>(1);
        rq.put("objectId", track.getObjectId());
        ApiClient2.getInstance().send(Request.Method.POST, "android/mark_audio_listened", rq, (res, fromCache, async) -> handleMarkListenedResult(res, fromCache, async));
    }

    private static void handleMarkListenedResult(JSONObject res, boolean fromCache, boolean async) {

    }

    /**
     * Shows and fills the empty-thread panel from a compose or read response. It also writes
     * user_2_id and user_2_username from that response into the conversation, which the photo
     * click and profile paths then use.
     */
    private void renderEmptyState(JSONObject response) {
        int legacyItem = 2131362422;
        findViewById(legacyItem).setVisibility(View.VISIBLE);

        String emptyDescription = response.optString("empty_text", "");
        String emptyTitle = response.optString("empty_title", "");
        String userTitle = response.optString("user_2_display_name", "");
        String userAge = response.optString("user_2_age");
        String userId = response.optString("user_2_id");
        String userUsername = response.optString("user_2_username");

        conversation.setOtherUserId(userId);
        conversation.setOtherUsername(userUsername);

        String userPhoto = response.optString("user_2_photo_720", "");

        // Same presence rule as the callbacks: explicit icon state and color when
        // online_icon_filled is present, else user_2_online mapped to 1 or 0 with color -1.
        int userOnline = 0;
        int presenceColor = -1;
        if (response.has("online_icon_filled")) {
            userOnline = response.optInt("online_icon_filled");
            presenceColor = ImageViewStyler.parseStatus(response.optString("online_icon_color"));
        } else {
            userOnline = response.optBoolean("user_2_online") ? 1 : 0;
        }

        // contact photo
        if (!TextUtils.isEmpty(userPhoto)) {
            NetworkFramedImageView image = (NetworkFramedImageView) findViewById(2131361993);
            image.setImageUrl(userPhoto, CoreApplication.getInstance().getImageLoader());
            findViewById(2131361993).setVisibility(View.VISIBLE);
            findViewById(2131361993).setOnClickListener(v -> openProfileIfAllowed(userId, userUsername, v));
        }

        // contact name
        if (!TextUtils.isEmpty(userTitle)) {
            // Shows "name, age", for example display name X with age 25 gives "X, 25". A missing
            // age leaves "X, ".
            TextView name = (TextView) findViewById(legacyItem)
                    .findViewById(2131363030);
            name.setText(String.format("%s, %s", userTitle, userAge));
            findViewById(legacyItem)
                    .findViewById(2131363030).setVisibility(View.VISIBLE);
        } else if (receiverName != null && !TextUtils.isEmpty(receiverName)) {
            TextView name = (TextView) findViewById(legacyItem)
                    .findViewById(2131363030);
            name.setText(receiverName);
            findViewById(legacyItem)
                    .findViewById(2131363030).setVisibility(View.VISIBLE);
        }

        // Title and description keep their layout text when the server sends them empty or absent.
        if (!TextUtils.isEmpty(emptyTitle)) {
            TextView it = findViewById(legacyItem).findViewById(2131362980);
            it.setText(emptyTitle);
        }

        if (!TextUtils.isEmpty(emptyDescription)) {
            TextView it = findViewById(legacyItem).findViewById(2131362979);
            it.setText(emptyDescription);
        }

        // These two children of the panel are hidden on every render.
        findViewById(legacyItem)
                .findViewById(2131362373).setVisibility(View.GONE);
        findViewById(legacyItem)
                .findViewById(2131362367).setVisibility(View.GONE);

        ImageView counterPresence = findViewById(2131362333);
        ImageViewStyler.applyBackgroundState(counterPresence, userOnline, presenceColor, 4);

        // Nothing sets this back to false, so the panel is filled at most once per activity
        // instance.
        emptyStateShown = true;
    }

    public static void onImageClick(View view) {
    }

    /**
     * Immutable record of the last outgoing send. Its async field receives postMessageRequest's
     * compose flag.
     */
    public static class PendingRequest {
        public final String url;
        public final Map params;
        public final boolean async;

        public PendingRequest(String url, Map params, boolean async) {
            this.url = url;
            this.params = params;
            this.async = async;
        }
    }

    /**
     * Opens the zoomable full-screen image. The action bar is hidden, playing or finished audio is
     * paused, any recording is cancelled and the keyboard is closed first; onBackPressed hides the
     * preview and shows the bar again.
     */
    public void showImagePreview(String url) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        if (audioPlayer.isPlaying() || audioPlayer.isFinished()) {
            audioPlayer.pause();
        }

        if (voiceRecorder.isRecording()) {
            voiceRecorder.cancel();
        }

        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
        fullImageView.setVisibility(View.VISIBLE);
        fullImageView.setImageUrl(url, CoreApplication.getInstance().getImageLoader());
        fullImageView.setOnClickListener(v -> NdMessageView.onImageClick(v));
    }

    /**
     * Cancels an active recording and hides its panel before playback starts. Stream type and idle
     * seconds come from integer resources, and the message is marked listened after play is
     * requested.
     */
    public void playAudioMessage(int position, Playlist.Track track, ArrayList playlist, boolean userAction) {
        if (voiceRecorder.isRecording()) {
            voiceRecorder.cancel();
            animateRecordPanelHide();
        }

        int audioStreamType = getResources().getInteger(2131427406);
        int idleSeconds = getResources().getInteger(2131427407);
        audioPlayer.play(this, position, audioStreamType, track.getAudioUrl(), track.getDuration(), playlist, idleSeconds, false, userAction);
        markAudioListened(track);
    }

    /**
     * stopPolling runs first so only one timer exists. For example, onResume's 5000/10000 reads 5
     * s after resume and then every 10 s at a fixed rate, on the timer thread until
     * refreshMessages hops to the UI thread.
     */
    private void startPolling(long delayTime, long tickTime) {
        stopPolling();

        pollTimer = new Timer();
        pollTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                refreshMessages();
            }
        }, delayTime, tickTime);
    }

    /**
     * Lets timer and broadcast callbacks reach markConversationRead, which touches views, on the
     * UI thread.
     */
    private void refreshOnUiThread() {
        runOnUiThread(() -> markConversationRead());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only a RESULT_OK for request code 5 adds a sending placeholder; other results are left
        // to the base class.
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                messageAdapter.addSendingPlaceholder();
                return;
            }
        }
    }

    /**
     * Back closes the image preview first, then stops playback while the audio overlay is visible,
     * and only then leaves. Leaving reports RESULT_OK and, for a notification launch at the task
     * root, opens the main container on messages.
     */
    @Override
    public void onBackPressed() {
        if (fullImageView.getVisibility() == View.VISIBLE) {
            fullImageView.setVisibility(View.GONE);
            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
        } else if (recordingOverlay.getVisibility() == View.VISIBLE) {
            audioPlayer.stop();
        } else {
            setResult(RESULT_OK);
            finish();
            if (fromNotification && isTaskRoot()) {
                Intent i = new Intent(this, MainContainerActivity.class);
                i.putExtra("navigation", "messages");
                CoreApplication.getInstance().startActivity(i);
            }
        }
    }

    /**
     * The adapter, player and recorder are created before any view listener that uses them, and
     * the user id comes from preferences before the adapter needs it. The intent extras decide
     * between reading an existing thread and compose mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558619);
        // Report options are loaded here when missing or empty, so the report sheet opened from
        // the more-options menu has a list to show.
        if (UserReportManager.getInstance().getReportOptions() == null || UserReportManager.getInstance().getReportOptions().isEmpty()) {
            UserReportManager.load(this);
        }
        setTitle("");
        avatarNavbarSet = false;
        fileUploadInterceptor = new FileUploadInterceptor(this, this);
        fileUploadInterceptor.onCreate(savedInstanceState);
        messageList = (ListView) findViewById(2131362493);

        // Both default to "" when not stored; userId is compared with message senders and
        // conversation owners in readCallback.
        username = CoreApplication.getInstance().getPreferences().getString("username", "");
        userId = CoreApplication.getInstance().getPreferences().getString("userID", "");
        messageAdapter = new MessageAdapter(this, userId);
        audioPlayer = new AudioPlr(this);
        voiceRecorder = new VoiceRecorder(this);
        messageList.setDivider(null);
        contentLayout = (LinearLayout) findViewById(2131361802);
        messageInput = (EditText) findViewById(2131363122);
        fullImageView = (ZoomableNetworkImageView) findViewById(2131361903);
        cameraButton = findViewById(2131362234);
        galleryButton = findViewById(2131362235);
        audioButton = findViewById(2131362237);
        videoButton = findViewById(2131362236);
        inputBar = (RelativeLayout) findViewById(2131362442);
        assistantBar = (RelativeLayout) findViewById(2131362706);
        helpLinkButton = (TextView) findViewById(2131362926);
        supportBar = (RelativeLayout) findViewById(2131362696);
        sendButton = (TextView) findViewById(2131361924);
        recordingOverlay = findViewById(2131363173);
        recordPanel = (RelativeLayout) findViewById(2131362723);
        audioPanel = (LinearLayout) findViewById(2131362443);
        recordProgressBar = (ProgressBar) findViewById(2131362631);
        recordIcon = (ImageView) findViewById(2131362345);
        recordTimeText = (TextView) findViewById(2131363048);
        recordBubble = (BubbleLayout) findViewById(2131361906);

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The send button is fully opaque and enabled only while the input has text;
                // otherwise it drops to alpha 0.25 and is disabled, so empty sends are also
                // blocked at the button.
                if (!TextUtils.isEmpty(messageInput.getText())) {
                    sendButton.setAlpha(1.0f);
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setAlpha(0.25f);
                    sendButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        findViewById(2131362549).findViewById(2131362548).setVisibility(View.VISIBLE);
        // Layout passes include keyboard show and hide, which is when checkKeyboardVisibility
        // measures the gap.
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> checkKeyboardVisibility());
        // Gesture handler for the audio button. A long press starts recording, tap-release stops
        // and keeps it, entering the seek zone arms cancel, and releasing there cancels. A plain
        // tap only shows a hint bubble. Each branch first checks recorder state and marks the
        // gesture cancelled when the recorder disagrees.
        final SeekTouchListener touchHandler = new SeekTouchListener() {
            @Override
            public void onDisabledTouch() {
                // A touch on the disabled button shows the audio disallowed message.
                AppUtils.showMessage(NdMessageView.this, audioDisallowedMessage);
            }

            @Override
            public void onTapRelease() {
                if (!voiceRecorder.isRecording()) {
                    this.markCancelled();
                    animateRecordPanelHide();
                    return;
                }
                // The panel hides before the recorder stops; stop keeps the recording, unlike
                // cancel in onSeekRelease.
                animateRecordPanelHide();
                voiceRecorder.stop();
            }

            @Override
            public void onEnterSeekZone() {
                if (!voiceRecorder.isRecording()) {
                    this.markCancelled();
                    animateRecordPanelHide();
                    return;
                }
                // Entering the seek zone animates the progress from 50 to 100 over 300 ms and
                // switches the icon and time color to show that release will cancel.
                ViewAnimations.animateProgress(recordProgressBar, 50, 100, 300);
                recordIcon.setImageResource(2131231210);
                recordTimeText.setTextColor(NdMessageView.this.getResources().getColor(2131100527));
            }

            @Override
            public void onProgressChanged(int i) {
                // Drags the audio panel with the finger. For example, a 1000-pixel panel at
                // progress 25 moves by -125 pixels with alpha 0.5, and at 50 by -250 with alpha 0.
                // RTL layouts flip the sign, and the bar tracks progress only below 50.
                float panelWidth = recordPanel.getWidth();
                float progress = i;
                float temp = -(panelWidth * (progress / 200f));
                if (audioPanel.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    temp *= -1;
                }

                audioPanel.setTranslationX(temp);
                audioPanel.setAlpha(1f - (progress / 100f) * 2);

                if (i < 50) {
                    recordProgressBar.setProgress(i);
                    recordIcon.setImageResource(2131231208);
                }
            }

            @Override
            public long getLongPressDelay() {
                // A hold of 100 ms counts as a long press.
                return 100;
            }

            @Override
            public void onLongPressStart() {
                // A long press while already recording is treated as a stray gesture: it is marked
                // cancelled and the panel hides instead of starting a second recording.
                if (voiceRecorder.isRecording()) {
                    this.markCancelled();
                    animateRecordPanelHide();
                    return;
                }
                onKeyboardDismissed();
                // Playback shown in the overlay is stopped before recording starts.
                if (recordingOverlay.getVisibility() == View.VISIBLE) {
                    audioPlayer.stop();
                }
                animateRecordPanelShow();
                voiceRecorder.start();
            }

            @Override
            public void onTap() {
                // The hint bubble appears only when audio is allowed. It fades in over 100 ms,
                // stays for one second and fades out.
                if (!audioAllowed) return;
                recordBubble.animate().alpha(1f)
                        .setDuration(100)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                new Handler().postDelayed(() -> hideBubble(), 1000);
                            }

                            private void hideBubble() {
                                recordBubble.animate().setListener(null).setDuration(100).alpha(0f).start();
                            }
                        })
                        .start();
            }

            @Override
            public void onSeekRelease() {
                if (!voiceRecorder.isRecording()) {
                    animateRecordPanelHide();
                    this.markCancelled();
                } else {
                    // Releasing inside the seek zone hides the panel and discards the recording.
                    animateRecordPanelHide();
                    voiceRecorder.cancel();
                }
            }

            @Override
            public void onLeaveSeekZone() {
                if (!voiceRecorder.isRecording()) {
                    this.markCancelled();
                    animateRecordPanelHide();
                } else {
                    // Leaving the seek zone while recording pulls the progress back from 100 to
                    // 50.
                    pulseRecordProgress();
                }
            }
        };

        // Recorder event listener: errors end the gesture, and start ticks update the timer and
        // enforce the maximum length.
        final PlayerEventListener playerEventListener = new PlayerEventListener() {
            private void reportError(int errorType, SeekTouchListener seekTouchListener) {
                if (voiceRecorder.isRecording()) {
                    voiceRecorder.cancel();
                }

                // Error type 0 cancels silently; any other type shows the recorder's message for
                // it. The gesture is marked cancelled and the panel hidden either way.
                if (errorType != 0) {
                    AppUtils.showMessage(NdMessageView.this, voiceRecorder.getErrorMessage(errorType));
                }

                seekTouchListener.markCancelled();
                animateRecordPanelHide();
            }

            @Override
            public void onError(int error) {
                runOnUiThread(() -> reportError(error, touchHandler));
            }

            @Override
            public void onStart() {
                // Ticks are ignored unless recording. Recording stops once the recorded length
                // reaches the maximum from audio_config, unless the recorder is already stopped.
                if (!voiceRecorder.isRecording()) return;
                runOnUiThread(() -> updateTimerText());
                if (voiceRecorder.getRecorderState() != RecordingController.STATE_STOPPED
                        && voiceRecorder.getRecordedLength() >= voiceRecorder.getMaxLength())
                    voiceRecorder.stop();
            }

            private void updateTimerText() {
                voiceRecorder.getRecordedLength();
                // Formats milliseconds as mm:ss. For example, 75,500 ms gives minutes 1 and
                // seconds (75,500 − 60,000) / 1000 = 15, shown as "01:15".
                double timeMs = voiceRecorder.getRecordedLength();
                int minutes = (int) (timeMs / 60000);
                int seconds = (int) (timeMs - (minutes * 60 * 1000)) / 1000;
                String time = String.format("%02d:%02d", minutes, seconds);
                if (recordTimeText.getText() != time) {
                    recordTimeText.setText(time);
                }
            }
        };

        voiceRecorder.setErrorListener(playerEventListener);
        // Each player callback is forwarded through runOnUiThread, since these handlers update
        // views.
        AudioPlr.PlayerListener audioManager = new AudioPlr.PlayerListener() {
            @Override
            public void onProgress() {
                runOnUiThread(() -> updateAudioUi());
            }

            @Override
            public void onPause() {
                runOnUiThread(() -> showPauseIcon());
            }

            @Override
            public void onStop() {
                runOnUiThread(() -> resetVoiceRecorderUi());
            }

            @Override
            public void onPrepared() {
                runOnUiThread(() -> showPreparedUi());
            }

            @Override
            public void onReady() {
                runOnUiThread(() -> showPausedUi());
            }

            @Override
            public void onResume() {
                runOnUiThread(() -> showResumeIcon());
            }

            @Override
            public void onStart() {
                runOnUiThread(() -> showPlayIcon());
            }

            @Override
            public void onEnded() {
                runOnUiThread(() -> showEndedIcon());
            }

            @Override
            public void onComplete() {
                runOnUiThread(() -> showProgressComplete());
            }

            private void showProgressComplete() {
                audioSeekBar.setProgress(100);
                resetRecorderUi();
            }

            // Entering the prepared state records the playing id and highlights it, slides the
            // overlay in, and shows a spinner in place of the play button. The seek bar ends
            // disabled until onReady enables it.
            private void showPreparedUi() {
                if (audioPlayer.isOwnAudio()) {
                    audioSeekBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), 2131231461, null));
                } else {
                    audioSeekBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), 2131231461, null));

                }
                playingAudioId = audioPlayer.getPlayingId();
                messageAdapter.setHighlightQuery(playingAudioId);
                audioSeekBar.setEnabled(true);
                cancelRecordButton.setEnabled(true);
                playButton.setEnabled(true);
                recordingOverlay.setVisibility(View.VISIBLE);
                Animation slideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), 2130772017);
                slideAnimation.setDuration(300);
                recordingOverlay.startAnimation(slideAnimation);
                playbackProgressBar.setVisibility(View.VISIBLE);
                playButton.setImageResource(2131231161);
                playButton.setVisibility(View.INVISIBLE);
                audioSeekBar.setEnabled(false);
            }

            // Once the player is ready, the spinner gives way to the play button, seeking is
            // enabled and the player starts tracking progress.
            private void showPausedUi() {
                audioSeekBar.setEnabled(true);
                playbackProgressBar.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.VISIBLE);
                audioPlayer.startTracking();
            }

            private void resetVoiceRecorderUi() {
                resetRecorderUi();
            }

            private void updateAudioUi() {
                refreshAudioUi();
            }

            private void showResumeIcon() {
                playButton.setImageResource(2131231155);
            }

            private void showPauseIcon() {
                playButton.setImageResource(2131231161);
            }

            private void showPlayIcon() {
                playButton.setImageResource(2131231155);
            }

            private void showEndedIcon() {
                playButton.setImageResource(2131231155);
            }
        };

        audioPlayer.setListener(audioManager);
        // A deactivated button and a disallowed photo permission both show the photo disallowed
        // message; only an activated, allowed button opens the camera.
        ClickListener cameraClickListener = new ClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isActivated()) {
                    AppUtils.showMessage(NdMessageView.this, photoDisallowedMessage);
                } else {
                    if (photoAllowed) {
                        onKeyboardDismissed();
                        onCameraSelected(cameraLauncher);
                    } else {
                        AppUtils.showMessage(NdMessageView.this, photoDisallowedMessage);
                    }
                }
            }
        };

        ClickListener galleryClickListener = new ClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isActivated()) {
                    AppUtils.showMessage(NdMessageView.this, photoDisallowedMessage);
                } else {
                    if (photoAllowed) {
                        onKeyboardDismissed();
                        onGallerySelected(galleryLauncher);
                    } else {
                        AppUtils.showMessage(NdMessageView.this, photoDisallowedMessage);
                    }
                }
            }
        };

        // An activated, allowed video button shows the current upload percent while a video upload
        // for this conversation is running. Otherwise it fetches the private story config and
        // opens capture only on success.
        ClickListener videoClickListener = new ClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isActivated()) {
                    AppUtils.showMessage(NdMessageView.this, videoDisallowedMessage);
                } else {
                    if (videoAllowed) {
                        onKeyboardDismissed();

                        if (isFinishing()) return;

                        if (isUploadInProgress()) {
                            int uploadProgress = computeUploadProgress();
                            AppUtils.showToast(NdMessageView.this, getString(2132017792, uploadProgress), false);
                        } else {
                            PrivateStoryManager.fetchStoryConfig(NdMessageView.this, conversation.getOtherUserId(), new PrivateStoryManager.StoryConfigCallback() {
                                @Override
                                public void onSuccess() {
                                    NdStoryCaptureActivity.launchPrivateStory(NdMessageView.this, true, conversation.getOtherUserId(), conversation.getConversationId(), isSupportRequest);
                                }

                                @Override
                                public void onFailure(JSONObject jSONObject) {
                                    // A non-empty flash is shown; an empty flash shows nothing; a
                                    // missing or null flash shows a generic string.
                                    if (jSONObject.has("flash") && !jSONObject.isNull("flash")) {
                                        if (!TextUtils.isEmpty(jSONObject.optString("flash"))) {
                                            AppUtils.showToast(NdMessageView.this, jSONObject.optString("flash"), false);
                                        }
                                    } else {
                                        AppUtils.showToast(NdMessageView.this, getString(2132017176), false);
                                    }
                                }
                            });
                        }
                    } else {
                        AppUtils.showMessage(NdMessageView.this, videoDisallowedMessage);
                    }
                }
            }
        };

        cameraButton.setOnClickListener(cameraClickListener);
        galleryButton.setOnClickListener(galleryClickListener);
        videoButton.setOnClickListener(videoClickListener);
        // All media buttons start deactivated; only readCallback activates them, once the server
        // allows each type.
        audioButton.setActivated(false);
        cameraButton.setActivated(false);
        galleryButton.setActivated(false);
        videoButton.setActivated(false);
        // The audio button gets the gesture handler instead of a click listener.
        audioButton.setOnTouchListener(touchHandler);
        audioButton.setActivated(false);
        scrollToBottomCard = (CardView) findViewById(2131362028);
        scrollToBottomCard.setOnClickListener(v -> scrollToLatest(v));

        NetworkFramedImageView scrollButton = (NetworkFramedImageView) scrollToBottomCard.findViewById(2131362585);
        scrollButton.setDefaultImageResId(2131231515);
        Bundle extras = getIntent().getExtras();
        messageList.setAdapter(messageAdapter);

        if (extras != null) {
            // Opening an existing thread: support flags are read first so the adapter and the read
            // endpoint both know the thread type, and a non-null id starts the read at once.
            if (extras.containsKey("conversationId")) {
                supportRequestUrl = extras.getString("supportRequestUrl");
                isSupportRequest = extras.getBoolean("isSupportRequest", false);
                isAssistant = extras.getBoolean("isAssistant", false);
                isActive = extras.getBoolean("isActive", false);
                messageAdapter.setSupportRequest(isSupportRequest);
                conversationId = extras.getString("conversationId");
                if (conversationId != null) {
                    isComposeMode = false;
                    markConversationRead();
                }
            }
        }

        // Runs after the support and assistant flags are read from the extras, since it picks the
        // bar from them.
        updateInputBar();

        if (extras != null) {
            // Compose mode: the compose endpoint is requested by receiver name and the empty-state
            // panel is shown right away.
            if (extras.containsKey("receiverName")) {
                receiverName = extras.getString("receiverName");
                isComposeMode = true;
                String composeUrl = "msg/compose_for_api/" + receiverName;
                request(Request.Method.GET, composeUrl, null, conversationCallback);
                findViewById(2131362422).setVisibility(View.VISIBLE);
            }
        }

        sendButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClick(View v) {
                String s = messageInput.getText()
                        .toString();
                // The field is cleared before sending, so the text watcher disables the button
                // straight away.
                messageInput.setText("");
                sendMessage(s, "text");
            }
        });

        helpLinkButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openUrl(v.getContext(), supportRequestUrl);
            }
        }
        );

        // The initial message is inserted only on first creation, so a recreated activity keeps
        // the restored input.
        if (savedInstanceState == null) {
            String messageText = getIntent().getStringExtra("initialMessage");
            if (!TextUtils.isEmpty(messageText)) {
                messageInput.setText(messageText);
            }
        }

        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // The card shows only while the first row is visible and the last full read
                // reported showAll.
                if (i == 0) {
                    if (showAllMessages) {
                        scrollToBottomCard.setVisibility(View.VISIBLE);
                    } else {
                        scrollToBottomCard.setVisibility(View.GONE);
                    }
                } else {
                    scrollToBottomCard.setVisibility(View.GONE);
                }
            }
        });
        audioSeekBar = (SeekBar) findViewById(2131363174);
        playButton = (ImageView) findViewById(2131362337);
        recordStatusText = (TextView) findViewById(2131363107);
        cancelRecordButton = (ImageView) findViewById(2131362375);
        recordStatusText.setText(2132017844);
        playbackProgressBar = (ProgressBar) findViewById(2131362626);
        audioSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        audioSeekBar.getThumb().getBounds();
                        // Only user drags seek the player; progress set by refreshAudioUi is
                        // ignored here. Playback pauses while the thumb is held and resumes on
                        // release.
                        if (fromUser) {
                            audioPlayer.seekTo(progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        audioPlayer.pause();
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        audioPlayer.resume();
                    }
                }
        );

        // These controls belong to the playback overlay, looked up near the end of onCreate.
        cancelRecordButton.setOnClickListener(v -> cancelRecording(v));
        playButton.setOnClickListener(v -> toggleAudioRecording(v));
        bindUploadServices();

    }

    /**
     * Stops playback; when the player fires onStop, its listener resets the overlay through
     * resetRecorderUi.
     */
    private void cancelRecording(View view) {
        audioPlayer.stop();
    }

    /**
     * Quick 100 ms animation back from the cancel position to the midpoint.
     */
    private void pulseRecordProgress() {
        ViewAnimations.animateProgress(recordProgressBar, 100, 50, 100);
    }

    @Override
    public void onUploadStarted(String tag, Bundle data) {
    }

    @Override
    public void onUploadProgress(String tag, int progress, Bundle data) {
    }

    @Override
    public void onUploadCompleted(String tag, String filename, Bundle data) {
        // A finished upload is followed by a read, so the server's copy of the message appears.
        markConversationRead();
    }

    @Override
    public void onUploadPending(String tag, Bundle data) {
    }

    @Override
    public void onUploadError(String tag, Exception error, Bundle data) {
        // Every track still marked "sending" becomes "notsent"; for example two pending photos
        // both flip and the adapter redraws.
        for (int i = 0; i < conversation.getMessages().size(); i++) {
            if ("sending".equals(conversation.getMessage(i).getStatus())) {
                conversation.getMessage(i).setStatus("notsent");
                messageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Cancels and purges the timer; a failure is recorded to Crashlytics, and the field is cleared
     * either way so startPolling always makes a fresh timer.
     */
    private void stopPolling() {
        if (pollTimer != null) {
            try {
                pollTimer.cancel();
                pollTimer.purge();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance()
                        .recordException(e);
            }
        }
        pollTimer = null;
    }

    /**
     * Picks the bottom bar. An active support request with an assistant shows the input bar. An
     * inactive one shows the support bar. Assistant-only threads show the assistant bar only when
     * support requests are enabled. All other threads show the input bar.
     */
    public void updateInputBar() {
        if (isAssistant && isSupportRequest && isActive) {
            inputBar.setVisibility(View.VISIBLE);
            assistantBar.setVisibility(View.GONE);
        } else {
            if (isAssistant && isSupportRequest) {
                supportBar.setVisibility(View.VISIBLE);
                inputBar.setVisibility(View.GONE);
                assistantBar.setVisibility(View.GONE);
            } else {
                if (isAssistant) {
                    if (!FeatureFlags.isSupportRequestEnabled()) {
                        inputBar.setVisibility(View.VISIBLE);
                        assistantBar.setVisibility(View.GONE);
                    } else {
                        assistantBar.setVisibility(View.VISIBLE);
                        inputBar.setVisibility(View.GONE);
                    }
                } else {
                    inputBar.setVisibility(View.VISIBLE);
                    assistantBar.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * A finished track that reports 0 progress is shown as 100 so the bar ends full. The status
     * text shows the player's time string.
     */
    private void refreshAudioUi() {
        int progress = audioPlayer.getProgress();
        if (audioPlayer.isFinished() && progress == 0) {
            progress = 100;
        }

        audioSeekBar.setProgress(progress);
        String playTime = audioPlayer.getTimeText();
        if (recordStatusText.getText() != playTime) {
            recordStatusText.setText(playTime);
        }
    }

    /**
     * Polling stops first so no timer reads fire while the activity is torn down. Playback and
     * recording stop before the superclass teardown, and both upload services are unbound here.
     */
    @Override
    public void onDestroy() {
        stopPolling();
        fileUploadInterceptor.onDestroy();

        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }

        unbindService(audioServiceConnection);
        unbindService(videoServiceConnection);
        if (voiceRecorder.isRecording()) {
            voiceRecorder.cancel();
        }

        super.onDestroy();
    }

    /**
     * Pauses the conversation receiver and playback, stops polling and cancels any recording so
     * nothing runs in the background. The upload receivers registered in onResume are removed.
     */
    @Override
    public void onPause() {
        super.onPause();
        conversationEventListener.pause();
        if (audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }

        stopPolling();
        if (voiceRecorder.isRecording()) {
            voiceRecorder.cancel();
            animateRecordPanelHide();
        }

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadSuccessReceiver);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadErrorReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A true preference value runs onVideoUploadSuccess, which clears the preference and
        // forces a full read.
        if (CoreApplication.getInstance().getPreferences().getBoolean("private_video_upload_success", false)) {
            onVideoUploadSuccess();
        }

        // Polling starts 5 s after resume and repeats every 10 s; onPause stops it.
        startPolling(5000, 10000);
        conversationEventListener.resume();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(uploadSuccessReceiver, new IntentFilter("mobi.valremex.story.UPLOAD_SUCCESS"));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(uploadErrorReceiver, new IntentFilter("mobi.valremex.story.UPLOAD_ERROR"));
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new receiver is created and registered on every start and unregistered in onStop;
        // onResume and onPause use this instance, which onStart always creates first.
        conversationEventListener = new ConversationEventReceiver(id -> onConversationEvent(id));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
                .registerReceiver(conversationEventListener, ConversationEventReceiver.FILTER);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (conversationEventListener != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(conversationEventListener);
        }
    }

    /**
     * Builds the toolbar from the conversation state at the moment it is added. Only the call
     * button and the more-options button are updated by later reads.
     */
    @Override
    public void onToolbarLayoutAdded(View toolbarLayout) {
        super.onToolbarLayoutAdded(toolbarLayout);
        toolbarView = toolbarLayout;
        toolbarLayout.findViewById(2131362548)
                .setVisibility(View.VISIBLE);
        toolbarLayout.findViewById(2131362270).setOnClickListener(v -> onBackButtonClicked(v));

        NetworkImageView image = (NetworkImageView) toolbarLayout.findViewById(2131362574);
        NetworkFramedImageView image1 = (NetworkFramedImageView) toolbarLayout.findViewById(2131362578);

        // A plain-avatar conversation loads its photo into the plain image; otherwise the framed
        // image is used, and only the matching view is shown.
        if (conversation.hasPlainAvatar()) {
            image.setImageUrl(conversation.getPhotoUrl(), CoreApplication.getInstance().getImageLoader());
        } else {
            image1.setImageUrl(conversation.getPhotoUrl(), CoreApplication.getInstance().getImageLoader());
        }

        image.setVisibility(conversation.hasPlainAvatar() ? View.VISIBLE : View.GONE);
        image1.setVisibility(conversation.hasPlainAvatar() ? View.GONE : View.VISIBLE);
        toolbarLayout.findViewById(2131362578)
                .setOnClickListener(v -> openAvatarProfile(v));

        ((NetworkFramedImageView) toolbarLayout.findViewById(2131362578))
                .setFrameDrawable(ResourcesCompat.getDrawable(getResources(), 2131231380, null));
        toolbarLayout.findViewById(2131362372).setVisibility(View.GONE);
        ImageView counterToolbarPresence = (ImageView) toolbarLayout.findViewById(2131362333);
        int onlineIconFilled = conversation.getOnlineIconFilled();
        int onlineIconColor = conversation.getOnlineIconColor();
        ImageViewStyler.applyBackgroundState(counterToolbarPresence, onlineIconFilled, onlineIconColor, 4);

        // System users show just the display name; others show "name, age".
        if (conversation.isSystemUser()) {
            ((TextView) toolbarLayout.findViewById(2131363030)).setText(String.format("%s", conversation.getDisplayName()));
        } else {
            ((TextView) toolbarLayout.findViewById(2131363030)).setText(String.format("%s, %s", conversation.getDisplayName(), conversation.getAge()));
        }

        toolbarLayout.findViewById(2131363030)
                .setOnClickListener(v -> openNameProfile(v));

        if (conversation.isVerified()) {
            toolbarLayout.findViewById(2131362367).setVisibility(View.VISIBLE);
        } else {
            toolbarLayout.findViewById(2131362367).setVisibility(View.GONE);
        }

        // isCallable already includes the feature flag from readCallback; the flag is checked
        // again here.
        if (conversation.isCallable() && FeatureFlags.areCallButtonsEnabled()) {
            toolbarLayout.findViewById(2131362312).setVisibility(View.VISIBLE);
            ((ImageView) toolbarLayout.findViewById(2131362312)).setImageResource(2131231238);
        } else {
            toolbarLayout.findViewById(2131362312).setVisibility(View.GONE);
        }

        toolbarLayout.findViewById(2131362312).setOnClickListener(new ClickListener() {
            @Override
            public void onClick(View v) {
                // The click event is forwarded to the server first. With camera and mic permission
                // and a non-empty other user id, the call starts with that id parsed as an int.
                // Without permission, permission is requested and the same check runs on grant.
                // With permission but an empty id, nothing else happens.
                CallFlowHelper.forwardServerEvent(VideoChatServerEvent.VIDEO_CHAT_MESSAGE_CALL_CLICK, conversation.getOtherUserId(), null, null, null);
                if (VideoPermissionHelper.hasCameraAndMicPermission(NdMessageView.this) && (conversation.getOtherUserId() != null) && !(conversation.getOtherUserId().equals(""))) {
                    CallFlowHelper.sendInitiateCall(findViewById(2131361802),
                            NdMessageView.this, NdMessageView.this, Integer.parseInt(conversation.getOtherUserId()), true, getSupportFragmentManager());
                } else if (!VideoPermissionHelper.hasCameraAndMicPermission(NdMessageView.this)) {
                    VideoPermissionHelper.requestVideoPermission(NdMessageView.this, isFinishing(), new PermissionManager.PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            if (conversation.getOtherUserId() != null && !(conversation.getOtherUserId().equals(""))) {
                                CallFlowHelper.sendInitiateCall(findViewById(2131361802), NdMessageView.this, NdMessageView.this, Integer.parseInt(conversation.getOtherUserId()), true, getSupportFragmentManager());
                            }
                        }

                        @Override
                        public void onPermissionDenied() {

                        }

                        @Override
                        public void onPermissionBlocked() {
                            // A blocked permission is recorded in preferences and the app's system
                            // settings are opened.
                            CoreApplication.getInstance().getPreferences().putBoolean("videoPermission", true);
                            VideoPermissionHelper.openAppSettings(NdMessageView.this);
                        }
                    });
                }
            }
        });

        moreOptionsButton = (ImageView) toolbarLayout.findViewById(2131362326);
        moreOptionsButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet receives the current blocked and whitelisted state. Block and unblock
                // send reason "-1" with TRUE or FALSE, a report sends the chosen reason with null,
                // and all three go through the same BlockReportApi call and userStatusListener.
                NdMessageViewMoreBottomSheet sheet = NdMessageViewMoreBottomSheet.newInstance(conversation.isBlocked(), whitelisted);
                sheet.setListener(new NdMessageViewMoreBottomSheet.ViewMoreListener() {
                    @Override
                    public void onReportAbuse() {
                        NdUserReportBottomSheet reportSheet = NdUserReportBottomSheet.newInstance(UserReportManager.getInstance().getReportOptions());
                        reportSheet.setListener(data -> reportWithReason(data));
                        getSupportFragmentManager().beginTransaction()
                                .add(reportSheet, "User_Report_Bottom").commit();
                    }

                    @Override
                    public void onGiftHistory() {
                        // Gift history opens only when gifts are enabled and the other user id is
                        // known.
                        if (!FeatureFlags.isGiftsEnabled()) {
                            return;
                        }
                        if (conversation.getOtherUserId() != null) {
                            NdGiftHistoryActivity.start(NdMessageView.this, conversation.getOtherUserId());
                        }
                    }

                    @Override
                    public void onBlockUser() {
                        BlockReportApi.reportUser(NdMessageView.this, conversation.getOtherUserId(), conversation.getOtherUsername(), "-1", Boolean.TRUE, NdMessageView.this.getClass()
                                .getSimpleName(), userStatusListener);
                    }

                    @Override
                    public void onUnblockUser() {
                        BlockReportApi.reportUser(NdMessageView.this, conversation.getOtherUserId(), conversation.getOtherUsername(), "-1", Boolean.FALSE, NdMessageView.this.getClass()
                                .getSimpleName(), userStatusListener);
                    }

                    private void reportWithReason(String reason) {
                        BlockReportApi.reportUser(NdMessageView.this, conversation.getOtherUserId(), conversation.getOtherUsername(), reason, null, NdMessageView.this.getClass()
                                .getSimpleName(), userStatusListener);
                    }
                });
                getSupportFragmentManager().beginTransaction()
                        .add(sheet, "More_Messages").commit();
            }
        });
        // The fan-point counter appears only for whitelisted, non-system conversations, using
        // fanPoints as they stand when the toolbar is added; this method does not hide it.
        if (whitelisted && !conversation.isSystemUser()) {
            TextView coins = (TextView) toolbarView.findViewById(2131363075);
            RtlDrawableUtils.setCompoundDrawablesRtl(this, coins, 2131231093, 0, 0, 0);
            coins.setCompoundDrawablePadding(DimensionUtils.dpToPx(this, 4));
            coins.setText(String.valueOf(fanPoints));
            coins.setVisibility(View.VISIBLE);
        }
    }
}
