/*
 * Renders a chat conversation in an Android list, treating each Playlist.Track as one message.
 * getView picks a sent or received layout from the track's genre and format, hands the row to a
 * matching bind method, then adds a date header, an unread marker, extra bottom padding on the
 * last row and a pending look for messages whose source URI is "notsent". Photo and video rows can
 * unlock locked media with a GET to the unlock_media path. They can also delete the row: a bottom
 * sheet confirms, a POST is sent, and the response handler removes the track by its current index.
 * All state is shared through messageList and a few flags (statusText, highlightQuery,
 * supportRequest) that callers set between redraws.
 */
package mobi.valremex.nd;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.NetworkImageView;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import network.ApiClient2;

import app.chat.media.DimensionUtils;
import app.chat.media.Playlist;
import app.chat.media.RtlDrawableUtils;

import mobi.valremex.R;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.core.view.NetworkRoundedRectImageView;
import mobi.valremex.messages.NdMessageDeletePhotoBottomSheet;
import mobi.valremex.messages.NdMessageView;
import mobi.valremex.messages.NdPrivateVideoPlayerActivity;

import org.json.JSONObject;

import androidx.core.content.res.ResourcesCompat;

import app.core2.AppUtils;

public class MessageAdapter extends BaseAdapter {

    public final Activity activity;
    public final LayoutInflater inflater;
    /**
     * Backing data for every row. getCount, getItem and all bind methods read it live, so
     * replacing it through setMessageList or adding tracks takes effect at the next
     * notifyDataSetChanged.
     */
    public Playlist messageList;
    public final ClipboardManager clipboard;
    /**
     * Compared with each track's genre to decide whether a message is the user's own (sent layout,
     * delete buttons) or someone else's (received layout, lock handling).
     */
    public final String currentUserId;
    /**
     * Shown in the message_status view, but only on the last row when that row is a pending text
     * or sticker; see updateSendStatus.
     */
    public String statusText;
    public final Animation animation = null;
    /**
     * Compared with a track's artist in onAudioClick; when they match, a tap on the play button
     * does not start playback.
     */
    public String highlightQuery = null;
    /**
     * Chooses the delete endpoint: supportrequest/delete_msg when true, msg/delete_msg otherwise.
     */
    public Boolean supportRequest = false;

    /**
     * Starts with an empty Playlist and an empty status text; the inflater and clipboard are taken
     * from the activity once and reused for every row.
     */
    public MessageAdapter(Activity activity, String accountId) {
        this.activity = activity;
        this.currentUserId = accountId;
        this.messageList = new Playlist();
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        this.statusText = "";
    }

    /**
     * The position is the track's current index, looked up when the response arrives, or -1 when
     * the track is no longer in the list. The "flash" message is shown whether or not the delete
     * succeeded.
     */
    private void handleDeleteResponse(int position, JSONObject response, boolean success, boolean cached) {
        // optBoolean yields false when the key is missing, so a response without "success" removes
        // nothing but can still show its flash text.
        if (response.optBoolean("success")) {
            // The index may be -1 if the track was already removed or the list was swapped by
            // setMessageList before the response came back; the bounds check keeps remove from
            // throwing in those cases.
            if (position >= 0 && position < messageList.getTracks().size()) {
                messageList.getTracks().remove(position);
                notifyDataSetChanged();
            }
        }
        String message = response.optString("flash");
        if (!TextUtils.isEmpty(message)) {
            AppUtils.showMessage(activity, message);
        }
    }

    /**
     * The request sends to_id from the file path, date from the artist field and url from the
     * big URL.
     */
    private void deletePhotoMessage(Playlist.Track item, int position) {
        // The request carries the file path, artist and big URL that the photo track holds; no
        // position is sent to the server.
        HashMap params = new HashMap<>();
        params.put("to_id", item.getFilePath());
        params.put("date", item.getArtist());
        params.put("url", item.getBigUrl());

        // The response is handled on the API client's callback, after the sheet has closed and
        // possibly after the list has changed.
        ApiClient2.getInstance().request(Request.Method.POST, supportRequest ? "supportrequest/delete_msg" : "msg/delete_msg", params, (response, success, cached) -> {
            // indexOf runs when the response arrives, not when the sheet was opened, so rows added
            // or removed in the meantime do not make the wrong row disappear.
            handleDeleteResponse(messageList.getTracks().indexOf(item), (JSONObject) response, success, cached);
        });
    }


    /**
     * The delete request is only sent from the sheet's delete listener, so dismissing the sheet
     * sends nothing. The activity is cast to NdMessageView to reach its fragment manager, so this
     * adapter only works inside that activity.
     */
    private void showDeletePhotoSheet(Playlist.Track item, int position, View v) {
        NdMessageDeletePhotoBottomSheet sheet = NdMessageDeletePhotoBottomSheet.newInstance();
        sheet.setDeleteListener(() -> {
            deletePhotoMessage(item, position);
        });
        ((NdMessageView) activity).getSupportFragmentManager().beginTransaction().add(sheet, "delete_photo").commit();
    }


    /**
     * Differs from the photo version in two ways: the url parameter comes from the checksum
     * instead of the big URL, and video=1 is added.
     */
    private void deleteVideoMessage(Playlist.Track item, int position) {
        HashMap params = new HashMap<>();
        params.put("to_id", item.getFilePath());
        params.put("date", item.getArtist());
        params.put("url", item.getChecksum());
        params.put("video", "1");

        // The same endpoint choice as for photos applies; the callback again looks the track up by
        // identity when the response arrives.
        ApiClient2.getInstance().request(Request.Method.POST, supportRequest ? "supportrequest/delete_msg" : "msg/delete_msg", params, (response, success, cached) -> {
            handleDeleteVideoResponse(messageList.getTracks().indexOf(item), (JSONObject) response, success, cached);
        });
    }

    private void showDeleteVideoSheet(Playlist.Track item, int position, View v) {
        NdMessageDeletePhotoBottomSheet sheet = NdMessageDeletePhotoBottomSheet.newInstance();
        sheet.setDeleteListener(() -> {
            deleteVideoMessage(item, position);
        });
        ((NdMessageView) activity).getSupportFragmentManager().beginTransaction().add(sheet, "delete_video").commit();
    }


    public static void onPhotoUnlocked(JSONObject response, boolean success, boolean cached) {
    }

    /**
     * The checksum of the track is passed to the player as the video URL; received videos only
     * expose the play button once unlocked.
     */
    private void openPrivateVideo(int position, View view) {
        String videoUrl = messageList.getTrack(position).getChecksum();
        NdPrivateVideoPlayerActivity.launch(activity, videoUrl);
    }

    public static void onVideoUnlocked(JSONObject response, boolean success, boolean cached) {
    }

    /**
     * Follows the same steps as handleDeleteResponse: remove the row on success if its index is
     * still in range, then show any flash text.
     */
    private void handleDeleteVideoResponse(int position, JSONObject response, boolean success, boolean cached) {
        if (response.optBoolean("success")) {
            if (position >= 0 && position < messageList.getTracks().size()) {
                messageList.getTracks().remove(position);
                notifyDataSetChanged();
            }
        }
        String message = response.optString("flash");
        if (!TextUtils.isEmpty(message)) {
            AppUtils.showMessage(activity, message);
        }
    }

    /**
     * The track and the row are switched to the unlocked state at once, before the server replies.
     * The favorite flag is cleared, the thumbnail changes from the cover URL to the year URL, the
     * play button appears and the lock icon hides. Only then is the GET sent.
     */
    private void unlockVideo(int position, VideoViewHolder viewHolder, View view, View v) {
        messageList.getTrack(position).setFavorite(false);
        viewHolder.videoThumb.setImageUrl(messageList.getTrack(position).getYear(), CoreApplication.getInstance().getImageLoader());
        view.findViewById(R.id.videoPlayButton).setVisibility(View.VISIBLE);
        view.findViewById(R.id.mediaLockIcon).setVisibility(View.GONE);
        // The path is built from the track's title, so a title with path characters goes into the
        // URL as is.
        String unlockUrl = "/msg/unlock_media/" + messageList.getTrack(position).getTitle();
        ApiClient2.getInstance().request(Request.Method.GET, unlockUrl, null, (response, success, cached) -> {
            onVideoUnlocked((JSONObject) response, success, cached);
        });
    }


    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        // A fresh layout is inflated on every call, so the passed-in rowView is replaced rather
        // than reused, and each bind method creates a new holder and stores it with setTag.
        String type = messageList.getTrack(position).getFormat();
        Playlist.Track item = messageList.getTrack(position);
        // Every layout and bind decision below depends on this comparison between the track's
        // genre and the current user's id.
        boolean isSent = item.getGenre().equals(currentUserId);

        // Received messages with an unknown format, including "sending", fall to the default text
        // layout; only this side has an "error" layout.
        if (!isSent) {
            switch (type) {
                case "text":
                default:
                    rowView = this.inflater.inflate(R.layout.nd_msg_item_recv_text, parent, false);
                    bindTextView(rowView, position);
                    break;
                case "sticker":
                    rowView = this.inflater.inflate(R.layout.nd_msg_item_recv_sticker, parent, false);
                    bindStickerView(rowView, position);
                    break;
                case "photo":
                    rowView = this.inflater.inflate(R.layout.nd_msg_item_recv_photo, parent, false);
                    bindPhotoView(rowView, position);
                    break;
                case "video":
                    rowView = this.inflater.inflate(R.layout.nd_msg_item_recv_video, parent, false);
                    bindVideoView(rowView, position, false);
                    break;
                case "audio":
                    rowView = this.inflater.inflate(R.layout.nd_msg_item_recv_audio, parent, false);
                    bindAudioView(rowView, position);
                    break;
                case "error":
                    rowView = this.inflater.inflate(R.layout.nd_msg_item_recv_error, parent, false);
                    bindErrorView(rowView, position);
                    break;
            }
        } else {
            // On the sent side "error" is not a case, so a sent error track is drawn with the text
            // layout.
            switch (type) {
                case "text":
                default:
                    rowView = this.inflater.inflate(R.layout.nd_msg_item_sent_text, parent, false);
                    bindTextView(rowView, position);
                    break;
                case "sticker":
                    rowView = this.inflater.inflate(R.layout.nd_msg_item_sent_sticker, parent, false);
                    bindStickerView(rowView, position);
                    break;
                case "photo":
                // "sending" placeholders share the sent photo layout but are bound differently
                // below.
                case "sending":
                    rowView = this.inflater.inflate(R.layout.nd_msg_item_sent_photo, parent, false);
                    if (type.equals("sending")) {
                        // A sending placeholder is bound only when its source URI is null; with
                        // any other value the photo layout is inflated but left unbound.
                        if(messageList.getTrack(position).getSourceUri() == null){
                            bindSendingPhotoView(rowView);
                        }
                    } else {
                        bindPhotoView(rowView, position);
                    }
                    break;
                case "video":
                    rowView = this.inflater.inflate(R.layout.nd_msg_item_sent_video, parent, false);
                    bindVideoView(rowView, position, true);
                    break;
                case "audio":
                    rowView = this.inflater.inflate(R.layout.nd_msg_item_sent_audio, parent, false);
                    bindAudioView(rowView, position);
                    break;
            }
        }


        Playlist.Track track = messageList.getTrack(position);

        // The unread marker is applied only to the selected row, only when the playlist level is
        // non-zero and only for the user's own message; updateUnreadMarker then decides show or
        // hide from the level.
        if (position == messageList.getSelectedIndex() && messageList.getLevel() != 0 && messageList.getTrack(position).getGenre().equals(currentUserId)) {
            updateUnreadMarker(rowView);
        }

        // Only the last row gets extra bottom padding.
        if (position == messageList.getTracks().size() - 1) {
            applyLastItemPadding(rowView);
        }

        // The first row gets a date header; later rows get one only when their formatted date
        // differs from the previous row's. Example: rows formatting to 01.02.2020, 01.02.2020,
        // 02.02.2020 get headers on rows 0 and 2.
        if (position == 0) {
            String date = formatDate(track.getDurationSeconds());
            setDateHeader(rowView, date);
        } else {
            String currentDate = formatDate(track.getDurationSeconds());
            String previousDate = formatDate(messageList.getTrack(position - 1).getDurationSeconds());
            if (!currentDate.equals(previousDate)) {
                setDateHeader(rowView, currentDate);
            }
        }

        // Rows whose source URI is null skip this block, as do text rows whose source URI is
        // "sending".
        if (track.getSourceUri() != null && (!track.getSourceUri().equals("sending") || !type.equals("text"))) {
            // Only "notsent" text and sticker rows get the pending look; a "notsent" photo, video
            // or audio row is left as bound.
            if (track.getSourceUri().equals("notsent") && type.equals("text")) {
                updateSendStatus(rowView, type, position);
            } else if (track.getSourceUri().equals("notsent") && type.equals("sticker")) {
                updateSendStatus(rowView, type, position);
            }
        }

        return rowView;
    }

    /**
     * Layouts without a date_header view are skipped quietly, so the header works only where the
     * layout defines it.
     */
    public final void setDateHeader(View rowView, String date) {
        TextView headerTextView = rowView.findViewById(R.id.date_header);
        if (headerTextView != null) {
            headerTextView.setVisibility(View.VISIBLE);
            headerTextView.setText(date);
        }
    }


    /**
     * Only the bottom padding changes; left, top and right keep the values from the layout. The
     * cast assumes message_container is a RelativeLayout in every layout passed here.
     */
    public final void applyLastItemPadding(View v) {
        RelativeLayout container = (RelativeLayout) v.findViewById(R.id.message_container);
        container.setPadding(container.getPaddingLeft(), container.getPaddingTop(), container.getPaddingRight(), activity.getResources().getDimensionPixelSize(R.dimen.space_5dp));
    }

    /**
     * Level 2 shows the message_status view; levels 1 and 3 hide it. Any other level leaves the
     * layout's default visibility, and getView never calls this with level 0.
     */
    public final void updateUnreadMarker(View v) {
        if (messageList.getLevel() == 1) {
            v.findViewById(R.id.message_status).setVisibility(View.GONE);
        } else if (messageList.getLevel() == 2) {
            v.findViewById(R.id.message_status).setVisibility(View.VISIBLE);
        } else if (messageList.getLevel() == 3) {
            v.findViewById(R.id.message_status).setVisibility(View.GONE);
        }
    }

    /**
     * Two independent effects: on the last row the status text is shown, and for any row the
     * bubble or sticker gets its pending look.
     */
    public final void updateSendStatus(View v, String type, int position) {
        // Status text is limited to the last row, so older pending rows show only the pending
        // bubble or dimmed sticker.
        if (position == messageList.getTracks().size() - 1) {
            ((TextView) v.findViewById(R.id.message_status)).setText(statusText);
            v.findViewById(R.id.message_status).setVisibility(View.VISIBLE);
        }
        // Text rows get the pending bubble drawable and sticker rows are dimmed; any other type
        // changes nothing here.
        if (type.equals("text")) {
            v.findViewById(R.id.bubble).setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.bubble_sent_corner_rounded_message_pending, null));
        } else if (type.equals("sticker")) {
            dimSticker((ImageView) v.findViewById(R.id.sticker_message));
        }
    }

    /**
     * 0.38 alpha fades the sticker, and disabling the view stops it from reacting to input.
     */
    public final void dimSticker(ImageView v) {
        v.setAlpha(0.38f);
        v.setEnabled(false);
    }

    /**
     * Fills the photo holder and chooses the image source: received photos marked favorite are
     * treated as locked and show the cover URL with the lock icon, while sent and unlocked photos
     * show the big URL.
     */
    public final void bindPhotoView(View v, int position) {
        PhotoViewHolder photoViewHolder = new PhotoViewHolder();
        Playlist.Track item = messageList.getTrack(position);
        photoViewHolder.photo = (NetworkRoundedRectImageView) v.findViewById(R.id.image_message);
        photoViewHolder.timeText = (TextView) v.findViewById(R.id.message_time);
        photoViewHolder.menuButton = (ImageView) v.findViewById(R.id.delete_button);
        photoViewHolder.bubble = (ViewGroup) v.findViewById(R.id.media_container);
        // The bubble background is mirrored for right-to-left layouts; layouts without
        // media_container are skipped.
        if (photoViewHolder.bubble != null) {
            if (RtlDrawableUtils.isRtl(activity)) {
                photoViewHolder.bubble.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.nd_bubble_photo_rtl, null));
            } else {
                photoViewHolder.bubble.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.nd_bubble_photo_ltr, null));
            }
        }

        boolean isFavorite = item.isFavorite();
        boolean isSent = item.getGenre().equals(currentUserId);

        // The lock icon is only touched for received photos, so sent layouts need not contain
        // mediaLockIcon.
        if (!isSent) {
            if (isFavorite) {
                photoViewHolder.photo.setImageUrl(item.getCoverUrl(), CoreApplication.getInstance().getImageLoader());
                v.findViewById(R.id.mediaLockIcon).setVisibility(View.VISIBLE);
            } else {
                photoViewHolder.photo.setImageUrl(item.getBigUrl(), CoreApplication.getInstance().getImageLoader());
                v.findViewById(R.id.mediaLockIcon).setVisibility(View.GONE);
            }
        } else {
            photoViewHolder.photo.setImageUrl(item.getBigUrl(), CoreApplication.getInstance().getImageLoader());
        }

        // The time label uses the track's duration seconds as the timestamp value; see formatTime.
        photoViewHolder.timeText.setText(formatTime(item.getDurationSeconds()));

        // The listener closes over the track object, not the position, so it acts on the right
        // message even if the list shifts later.
        photoViewHolder.photo.setOnClickListener(view -> {
            PhotoViewHolder holder = photoViewHolder;
            if (item.getGenre().equals(currentUserId)) {
                ((NdMessageView) activity).showImagePreview(item.getBigUrl());
            } else {
                // This reads item.isFavorite() on each tap, so after setFavorite(false) the next
                // tap opens the preview.
                if (item.isFavorite()) {
                    holder.photo.setImageUrl(item.getBigUrl(), CoreApplication.getInstance().getImageLoader());
                    item.setFavorite(false);
                    v.findViewById(R.id.mediaLockIcon).setVisibility(View.GONE);

                    String unlockUrl = "/msg/unlock_media/" + item.getTitle();
                    ApiClient2.getInstance().request(Request.Method.GET, unlockUrl, null, (response, success, cached) -> {
                        onPhotoUnlocked((JSONObject) response, success, cached);
                    });
                } else {
                    ((NdMessageView) activity).showImagePreview(item.getBigUrl());
                }
            }
        });

        // Only the user's own photos get a delete button wired. Its visibility follows
        // messageList.isLoading(), which is read at bind time and refreshed only on the next
        // redraw.
        if (item.getGenre().equals(currentUserId)) {
            photoViewHolder.menuButton.setVisibility(messageList.isLoading() ? View.VISIBLE : View.GONE);
            photoViewHolder.menuButton.setOnClickListener(view -> showDeletePhotoSheet(item, position, view));
        }

        v.setTag(photoViewHolder);
    }

    /**
     * Used for upload placeholders: only the bubble icon and mirrored bubble background are set
     * up, with no image, time or click handling.
     */
    public final void bindSendingPhotoView(View v) {
        PhotoViewHolder photoViewHolder = new PhotoViewHolder();
        photoViewHolder.bubbleIcon = (ImageView) v.findViewById(R.id.bubble_icon);
        photoViewHolder.bubble = (ViewGroup) v.findViewById(R.id.media_container);
        if (RtlDrawableUtils.isRtl(activity)) {
            photoViewHolder.bubble.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.nd_bubble_photo_rtl, null));
        } else {
            photoViewHolder.bubble.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.nd_bubble_photo_ltr, null));
        }
        v.setTag(photoViewHolder);
    }

    /**
     * Builds the video holder. Received videos marked favorite show the cover URL with a lock and
     * no play button; all other videos show the year URL as the thumbnail.
     */
    public final void bindVideoView(View v, int position, Boolean isSent) {
        VideoViewHolder videoViewHolder = new VideoViewHolder();
        videoViewHolder.videoThumb = (NetworkImageView) v.findViewById(R.id.video_message);
        videoViewHolder.timeText = (TextView) v.findViewById(R.id.message_time);
        // The color resource is shown until the thumbnail has loaded.
        videoViewHolder.videoThumb.setDefaultImageResId(R.color.rectangle_solid_list_item);
        videoViewHolder.deleteButton = (ImageView) v.findViewById(R.id.delete_video_button);

        videoViewHolder.timeText.setText(formatTime(messageList.getTrack(position).getDurationSeconds()));

        videoViewHolder.frame = (ViewGroup) v.findViewById(R.id.media_container);
        if (videoViewHolder.frame != null) {
            if (RtlDrawableUtils.isRtl(activity)) {
                videoViewHolder.frame.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.nd_bubble_photo_rtl, null));


            } else {
                videoViewHolder.frame.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.nd_bubble_photo_ltr, null));
            }
        }
        Playlist.Track item = messageList.getTrack(position);
        boolean isFavorite = item.isFavorite();
        boolean sent = messageList.getTrack(position).getGenre().equals(currentUserId);
        // The isSent parameter is not read; the sent check below compares the track's genre with
        // the current user id like the other bind methods.
        if (!sent) {
            if (isFavorite) {
                v.findViewById(R.id.videoPlayButton).setVisibility(View.GONE);
                v.findViewById(R.id.mediaLockIcon).setVisibility(View.VISIBLE);
                videoViewHolder.videoThumb.setImageUrl(messageList.getTrack(position).getCoverUrl(), CoreApplication.getInstance().getImageLoader());
            } else {
                v.findViewById(R.id.videoPlayButton).setVisibility(View.VISIBLE);
                v.findViewById(R.id.mediaLockIcon).setVisibility(View.GONE);
                videoViewHolder.videoThumb.setImageUrl(messageList.getTrack(position).getYear(), CoreApplication.getInstance().getImageLoader());
            }

            // Only received rows get an unlock handler, and it captures this row's view and holder
            // so unlockVideo can update them in place.
            v.findViewById(R.id.videoUnlockButton).setOnClickListener(view -> unlockVideo(position, videoViewHolder, v, view));
        } else {
            videoViewHolder.videoThumb.setImageUrl(messageList.getTrack(position).getYear(), CoreApplication.getInstance().getImageLoader());
        }
        // The play button is wired on both sides, but on a locked received row it stays hidden
        // until unlocked.
        v.findViewById(R.id.videoPlayButton).setOnClickListener(view -> openPrivateVideo(position, view));

        // Own videos get the delete button, shown only while messageList.isReady() is true at bind
        // time.
        if (item.getGenre().equals(currentUserId)) {
            videoViewHolder.deleteButton.setVisibility(messageList.isReady() ? View.VISIBLE : View.GONE);
            videoViewHolder.deleteButton.setOnClickListener(view -> showDeleteVideoSheet(item, position, view));
        }

        v.setTag(videoViewHolder);
    }


    /**
     * The sticker is found by album art as the pack name and composer as the code; the big URL is
     * passed along as thumbUrl.
     */
    public final void bindStickerView(View v, int position) {
        StickerViewHolder stickerViewHolder = new StickerViewHolder();
        stickerViewHolder.stickerImage = (ImageView) v.findViewById(R.id.sticker_message);
        stickerViewHolder.timeText = (TextView) v.findViewById(R.id.message_time);
        Playlist.Track item = messageList.getTrack(position);
        setStickerImage(item.getAlbumArt(), item.getComposer(), stickerViewHolder.stickerImage, item.getBigUrl());
        stickerViewHolder.timeText.setText(formatTime(messageList.getTrack(position).getDurationSeconds()));
        v.setTag(stickerViewHolder);
    }

    /**
     * Loads stickers/<pack>/<code>.png from the app's assets and sizes the view to a fixed height.
     * If the asset cannot be opened, the IOException is printed and the view keeps its previous
     * image and size; thumbUrl is not used on that path.
     */
    public final void setStickerImage(String pack, String code, ImageView view, String thumbUrl) {
        AssetManager am = activity.getAssets();
        String path = "stickers/" + pack + "/" + code + ".png";
        try (InputStream stream = am.open(path)) {
            Drawable drawable = Drawable.createFromStream(stream, null);
            int originalWidth = drawable.getIntrinsicWidth();
            int originalHeight = drawable.getIntrinsicHeight();
            // The target height is 100 dp turned into pixels for this screen, so sticker height
            // does not depend on the image file.
            int minDimension = DimensionUtils.dpToPx(activity, 100);
            int newHeight = minDimension;
            // Scale to a fixed height while keeping the aspect ratio
            int newWidth = originalWidth * newHeight / originalHeight;
            // Width is scaled to keep the aspect ratio, multiplying before dividing to limit
            // integer truncation. Example: a 200x150 image with a 300 px target height gets
            // 200*300/150 = 400 px width.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            lp.width = newWidth;
            lp.height = newHeight;
            view.setLayoutParams(lp);
            view.setImageDrawable(drawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Views are looked up before the empty-list check, but with no tracks the method returns
     * before any text, click handler or tag is set.
     */
    public final void bindTextView(View v, int position) {
        TextViewHolder textViewHolder = new TextViewHolder();
        textViewHolder.messageText = (TextView) v.findViewById(R.id.message_body);
        textViewHolder.quoteBar = (View) v.findViewById(R.id.quoteBar);
        textViewHolder.quoteContainer = (ViewGroup) v.findViewById(R.id.quoteContainer);
        textViewHolder.quoteText = (TextView) v.findViewById(R.id.quoteText);
        textViewHolder.timeText = (TextView) v.findViewById(R.id.message_time);

        if (messageList.getTracks().size() <= 0) {
            return;
        }

        Playlist.Track item = messageList.getTrack(position);
        // When the playlist reports isVisible, all text turns white. Received bubbles switch to
        // the search-result drawables, and own bubbles keep whatever the layout defines.
        if (messageList.isVisible()) {
            textViewHolder.messageText.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.white, null));
            textViewHolder.quoteText.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.white, null));
            textViewHolder.timeText.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.white, null));

            // The drawable is chosen by the is_rtl resource, not by RtlDrawableUtils as in the
            // media rows; in RTL a received bubble uses the "sent" search-result drawable.
            if (!item.getGenre().equals(currentUserId)) {
                if (activity.getResources().getBoolean(R.bool.is_rtl)) {
                    v.findViewById(R.id.bubble).setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.nd_bubble_text_sent_search_result, null));
                } else {
                    v.findViewById(R.id.bubble).setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.nd_bubble_text_received_search_result, null));
                }
            }
        } else {
            // In the normal state every text bubble is set explicitly, mirrored by the is_rtl
            // resource for both received and own messages.
            if (!item.getGenre().equals(currentUserId)) {
                if (activity.getResources().getBoolean(R.bool.is_rtl)) {
                    v.findViewById(R.id.bubble).setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.nd_bubble_text_sent, null));
                } else {
                    v.findViewById(R.id.bubble).setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.nd_bubble_text_received, null));
                }

            } else {
                if (activity.getResources().getBoolean(R.bool.is_rtl)) {
                    v.findViewById(R.id.bubble).setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.nd_bubble_text_own_rtl, null));
                } else {
                    v.findViewById(R.id.bubble).setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.nd_bubble_text_own, null));
                }

            }
        }

        // The auto-link mask is set before setText because TextView applies it when text is
        // assigned; set afterwards, it would only affect later text.
        if (messageList.isSelected()) {
            textViewHolder.messageText.setAutoLinkMask(Linkify.ALL);
        }
        // The message body comes from the album field and the quoted text from the MIME type
        // field.
        textViewHolder.messageText.setText(item.getAlbum());
        textViewHolder.timeText.setText(formatTime(messageList.getTrack(position).getDurationSeconds()));
        // An empty or null quote hides both the quote container and its bar and clears the old
        // text, so no quote is left over from an earlier binding.
        if (!TextUtils.isEmpty(item.getMimeType())) {
            textViewHolder.quoteText.setText(item.getMimeType());
            textViewHolder.quoteContainer.setVisibility(View.VISIBLE);
            textViewHolder.quoteBar.setVisibility(View.VISIBLE);
        } else {
            textViewHolder.quoteText.setText("");
            textViewHolder.quoteContainer.setVisibility(View.GONE);
            textViewHolder.quoteBar.setVisibility(View.GONE);
        }

        v.setTag(textViewHolder);
        // The long-click handler reads the holder back with getTag, so setTag must come first.
        v.setOnLongClickListener(v2 -> onTextLongClick(v2));
    }

    /**
     * Returning true consumes the long press so no other click handling fires; the row is marked
     * selected as visual feedback.
     */
    private boolean onTextLongClick(View v) {
        TextViewHolder textViewHolder = (TextViewHolder) v.getTag();
        showMessageActionMenu(textViewHolder.messageText);
        v.setSelected(true);
        return true;
    }

    /**
     * Shows the message text in a cancelable dialog whose one action copies it. The text is copied
     * into the dialog view, but copyText reads the original TextView when the action runs.
     */
    public final void showMessageActionMenu(TextView textView) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.menu_dialog_view, null);

        TextView messageText = (TextView) dialogView.findViewById(R.id.message);
        messageText.setText(textView.getText().toString());

        new ConfirmDialog.Builder()
                .setView(dialogView)
                .setCancelable(true)
                .addAction(activity.getResources().getString(R.string.sms_copy), () -> copyText(textView))
                .show(activity);
    }

    private void copyText(TextView textView) {
        String text = textView.getText().toString();
        // The clip label is at most the first five characters. Example: "Hello world" gives
        // "Hello", "Hi" gives "Hi", and empty text gives an empty label.
        ClipData clip = ClipData.newPlainText(text.substring(0, Math.min(text.length(), 5)), text);
        clipboard.setPrimaryClip(clip);
        AppUtils.showToast(activity, android.R.string.copy, true);
    }


    /**
     * The button is disabled first, so repeated taps cannot start a second playback while one is
     * starting. When highlightQuery equals the track's artist, nothing plays and the button stays
     * disabled.
     */
    private void onAudioClick(Playlist.Track item, AudioViewHolder audioViewHolder, int position, View view) {
        view.setEnabled(false);
        if (highlightQuery == null || !highlightQuery.equals(item.getArtist())) {
            playAudio(audioViewHolder, view, item, position);
        }

    }

    /**
     * The chapters list is passed as markup contents, along with a screen anchor and whether the
     * message is the user's own.
     */
    public final void playAudio(AudioViewHolder audioViewHolder, View view, Playlist.Track item, int position) {
        ArrayList markupContents = item.getChapters();
        int[] viewLocation = {0, 0};
        int viewHeight = view.getHeight();
        view.getLocationOnScreen(viewLocation);
        // The anchor is the bottom edge of the tapped view in screen pixels. Example: a view whose
        // top is at y=800 with height 48 gives 848.
        int anchorPositionPx = viewLocation[1] + viewHeight;

        ((NdMessageView) activity).playAudioMessage(anchorPositionPx, item, markupContents, messageList.getTrack(position).getGenre().equals(currentUserId));

    }

    /**
     * The title comes from the album field and the subtitle from the stream URL; with an empty
     * list nothing is set and no tag is stored.
     */
    public final void bindErrorView(View v, int position) {
        ErrorViewHolder errorViewHolder = new ErrorViewHolder();
        errorViewHolder.titleText = (TextView) v.findViewById(R.id.iq_list_item_comment_switch);
        errorViewHolder.subtitleText = (TextView) v.findViewById(R.id.iq_list_item_title);

        if (messageList.getTracks().size() <= 0) {
            return;
        }

        Playlist.Track item = messageList.getTrack(position);
        errorViewHolder.titleText.setText(item.getAlbum());
        errorViewHolder.subtitleText.setText(messageList.getTrack(position).getStreamUrl());

        v.setTag(errorViewHolder);
    }

    /**
     * The time text is bound before the empty-list check; after it come the duration label, play
     * button, bubble background and download-dependent styling.
     */
    public final void bindAudioView(View v, int position) {
        Playlist.Track item = messageList.getTrack(position);
        AudioViewHolder audioViewHolder = new AudioViewHolder();
        audioViewHolder.timeText = (TextView) v.findViewById(R.id.message_time);
        audioViewHolder.timeText.setText(formatTime(messageList.getTrack(position).getDurationSeconds()));
        // With no tracks the method returns before the play button is wired or the holder is
        // tagged.
        if (messageList.getTracks().size() <= 0) {
            return;
        }

        TextView durationText = (TextView) v.findViewById(R.id.audio_message_duration);
        audioViewHolder.playButton = (ImageView) v.findViewById(R.id.playButton);
        audioViewHolder.durationText = durationText;
        durationText.setText(item.getDurationText());

        // Starts every bubble in the "not downloaded" style, mirrored by the is_rtl resource; in
        // RTL the received and sent drawables swap roles.
        if (!messageList.getTrack(position).getGenre().equals(currentUserId)) {
            if (!activity.getResources().getBoolean(R.bool.is_rtl)) {
                v.findViewById(R.id.bubble).setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.nd_bubble_received_right_corner_rounded_audio_not_downloaded, null));
            } else {
                v.findViewById(R.id.bubble).setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.nd_bubble_sent_corner_rounded_audio_not_downloaded, null));
            }
        } else {
            if (!activity.getResources().getBoolean(R.bool.is_rtl)) {
                v.findViewById(R.id.bubble).setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.nd_bubble_sent_right_corner_rounded_audio_not_downloaded, null));
            } else {
                v.findViewById(R.id.bubble).setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.nd_bubble_received_corner_rounded_audio_not_downloaded, null));
            }
        }
        // Only received and downloaded audio is restyled with the downloaded bubble, primary play
        // indicator, duration background and colors, and a play icon; own audio keeps the
        // not-downloaded look.
        if (!item.getGenre().equals(currentUserId)) {
            if (item.isDownloaded()) {
                v.findViewById(R.id.play_indicator).setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.nd_voice_receieved_play_indicator_primary, null));
                durationText.setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.nd_duration_received_background_primary, null));
                durationText.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.duration_received_text_color_primary, null));
                audioViewHolder.playButton.setImageResource(R.drawable.ic_play_arrow_24dp);
                if (!activity.getResources().getBoolean(R.bool.is_rtl)) {
                    v.findViewById(R.id.bubble).setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.nd_bubble_received_right_corner_rounded_audio_downloaded, null));
                } else {
                    v.findViewById(R.id.bubble).setBackground(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.nd_bubble_sent_corner_rounded_audio_downloaded, null));
                }
            }
        }

        // The handler captures the track and holder, so the tap plays the message that was bound
        // here.
        audioViewHolder.playButton.setOnClickListener(view -> onAudioClick(item, audioViewHolder, position, view));

        v.setTag(audioViewHolder);
    }


    /**
     * Redraws the list so rows pick up the new query; in this adapter it only changes whether
     * audio taps play.
     */
    public void setHighlightQuery(String query) {
        highlightQuery = query;
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole playlist and redraws; pending delete callbacks then look the track up in
     * the new list and skip removal if it is absent.
     */
    public void setMessageList(Playlist list) {
        this.messageList = list;
        notifyDataSetChanged();
    }


    /**
     * The placeholder has format "sending" and the current user as genre, so getView draws it with
     * the sent photo layout and binds it with bindSendingPhotoView if its source URI is null.
     */
    public void addSendingPlaceholder() {
        Playlist.Track item = new Playlist.Track();
        item.setFormat("sending");
        item.setGenre(currentUserId);
        messageList.addTrack(item);
        notifyDataSetChanged();
    }


    /**
     * Holders cache the views found during binding and are stored as the row's tag;
     * onTextLongClick reads the text holder back from the tag.
     */
    public static class TextViewHolder {
        public TextView messageText;
        public View quoteBar;
        public ViewGroup quoteContainer;
        public TextView quoteText;
        public TextView timeText;
    }

    public static class PhotoViewHolder {
        public NetworkRoundedRectImageView photo;
        public ImageView bubbleIcon;
        public TextView timeText;
        public ImageView menuButton;
        public ViewGroup bubble;
    }

    public static class StickerViewHolder {
        public ImageView stickerImage;
        public TextView timeText;
    }


    public static class VideoViewHolder {
        public NetworkImageView videoThumb;
        public TextView timeText;
        public ViewGroup frame;
        public ImageView deleteButton;
    }

    public static class AudioViewHolder {
        public ImageView playButton;
        public TextView durationText;
        public TextView timeText;
    }

    public static class ErrorViewHolder {
        public TextView titleText;
        public TextView subtitleText;
    }

    /**
     * Takes effect on the next delete request, since the endpoint is chosen when the request is
     * built.
     */
    public void setSupportRequest(Boolean supportRequest) {
        this.supportRequest = supportRequest;
    }

    @Override
    public int getCount() {
        // The row count is the track count, so any change to messageList needs
        // notifyDataSetChanged before the list redraws.
        return messageList.getTracks().size();
    }

    @Override
    public Object getItem(int position) {
        return messageList.getTrack(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever rows before them are added or removed.
        return position;
    }


    // The value is an age in seconds, counted back from the current time
    public final String formatTime(long unixTimeStamp) {
        // The value is subtracted from the current time in seconds, and the result is formatted as
        // hours and minutes in the default time zone and locale. Example: a value of 0 formats the
        // current moment.
        long currentTimeInSeconds = new Date().getTime() / 1000;
        long elapsedTimeInSeconds = currentTimeInSeconds - unixTimeStamp;
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(elapsedTimeInSeconds * 1000));
    }

    /**
     * Uses the same subtraction as formatTime but formats day, month and year; getView compares
     * these strings between neighbouring rows to place date headers.
     */
    public String formatDate(long unixTimeStamp) {
        long currentTimeInSeconds = new Date().getTime() / 1000;
        long elapsedTimeInSeconds = currentTimeInSeconds - unixTimeStamp;
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(elapsedTimeInSeconds * 1000));
    }
}
