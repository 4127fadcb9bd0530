/*
 * Adapts a list of chat messages for a RecyclerView in a video call, drawing each one as a bubble
 * with an optional translation line below it. onCreateViewHolder inflates one row layout and wraps
 * it in MessageViewHolder, which looks up its views once. onBindViewHolder casts the holder and
 * passes it to bindMessage, which styles the bubble by sender and decides which parts to show. The
 * inflater, context and message list come from VideoChatMessageAdapter, and getItemCount and
 * bindMessage read the same list, so any position passed to bindMessage must lie within it.
 */
package app.videochat.calls;

import mobi.valremex.R;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.res.ResourcesCompat;

import tr.com.pelmelin.videochat.VideoChatMessageAdapter;
import tr.com.pelmelin.videochat.enumerations.VideoChatMessageSenderType;
import tr.com.pelmelin.videochat.pojos.VideoChatMessageItem;

public class VideoChatMessageListAdapter extends VideoChatMessageAdapter {
    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.video_chat_message_item, parent, false);
        return new MessageViewHolder(view);
    }

    /**
     * The class is inner, not static, so each holder can reach the adapter's mContext. It caches
     * the row's views so that binding does not search the layout again.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        public final TextView messageText;
        public final TextView translatedText;
        public final LinearLayout bubble;
        public final LinearLayout translationLayout;
        public final View waitingView;
        public final ImageView waitingIcon;

        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.messageText);
            translatedText = itemView.findViewById(R.id.translatedText);
            bubble = itemView.findViewById(R.id.bubble);
            translationLayout = itemView.findViewById(R.id.translationLayout);
            waitingView = itemView.findViewById(R.id.waitingLayout);
            waitingIcon = itemView.findViewById(R.id.waitingIcon);
            // The globe icon is loaded without a theme and set only here, since bindMessage
            // toggles the waiting view's visibility but never changes this image.
            Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_language_grey_18dp, null);

            waitingIcon.setImageDrawable(drawable);
        }
    }

    /**
     * Because the id equals the index, it names a row slot rather than a message, so a message's
     * id changes if earlier items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        // Return the position as unique id
        return position;
    }

    @Override
    public int getItemCount() {
        return videoChatMessageItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds for holders made by onCreateViewHolder above; a holder of any other class
        // would throw ClassCastException here.
        VideoChatMessageListAdapter.MessageViewHolder messageViewHolder = (VideoChatMessageListAdapter.MessageViewHolder) holder;
        bindMessage(messageViewHolder, position);
    }

    /**
     * Reads the item at position from the shared list, so an index outside it throws. The sender
     * picks the bubble drawable and colors, then the expired and translation flags decide which
     * parts are visible.
     */
    public final void bindMessage(VideoChatMessageListAdapter.MessageViewHolder holder, int position) {
        VideoChatMessageItem messageItem = videoChatMessageItems.get(position);

        holder.messageText.setText(messageItem.getMessage());
        // The bubble starts hidden and is shown again only for a message that is not expired, so
        // an expired message leaves the row with no visible bubble.
        holder.bubble.setVisibility(View.GONE);

        // SELF and every sender other than SYSTEM get the same colors, white_100 text and
        // white_400 translation, and differ only in the bubble drawable. SYSTEM uses grey_300 for
        // both.
        if (messageItem.getSender() == VideoChatMessageSenderType.SELF) {
            holder.bubble.setBackgroundResource(R.drawable.message_me_bubble);
            holder.messageText.setTextColor(VideoChatMessageListAdapter.this.mContext.getResources().getColor(R.color.white_100));
            holder.translatedText.setTextColor(VideoChatMessageListAdapter.this.mContext.getResources().getColor(R.color.white_400));
        } else if(messageItem.getSender() == VideoChatMessageSenderType.SYSTEM) {
            holder.bubble.setBackgroundResource(R.drawable.message_system_bubble);
            holder.translatedText.setTextColor(VideoChatMessageListAdapter.this.mContext.getResources().getColor(R.color.grey_300));
            holder.messageText.setTextColor(VideoChatMessageListAdapter.this.mContext.getResources().getColor(R.color.grey_300));
        } else {
            holder.bubble.setBackgroundResource(R.drawable.message_you_bubble);
            holder.messageText.setTextColor(VideoChatMessageListAdapter.this.mContext.getResources().getColor(R.color.white_100));
            holder.translatedText.setTextColor(VideoChatMessageListAdapter.this.mContext.getResources().getColor(R.color.white_400));
        }

        if (!messageItem.isExpired()) {
            // Clearing to "" matters because holders are reused: otherwise a recycled row would
            // keep the translation of the message it showed before.
            if(!TextUtils.isEmpty(messageItem.getTranslatedMessage())) {
                holder.translatedText.setText(messageItem.getTranslatedMessage());
            } else {
                holder.translatedText.setText("");
            }

            // The translation area is hidden only when no translation is pending and none has
            // arrived. For example, waiting true with an empty translation shows the waiting view
            // and an empty translation line.
            if (!messageItem.isWaitingTranslation() && TextUtils.isEmpty(messageItem.getTranslatedMessage())) {
                holder.translationLayout.setVisibility(View.GONE);
                holder.waitingView.setVisibility(View.GONE);
            } else {
                // The text was just reset from the item above, so each bind appends exactly one
                // space; for example, "Hi" becomes "Hi ".
                String text = holder.messageText.getText() +" ";
                holder.messageText.setText(text);
                holder.translationLayout.setVisibility(View.VISIBLE);
                holder.waitingView.setVisibility(View.VISIBLE);
                // These colors override the sender colors chosen above, so a SYSTEM message with a
                // translation, or one still waiting for it, shows white text rather than grey.
                holder.messageText.setTextColor(VideoChatMessageListAdapter.this.mContext.getResources().getColor(R.color.white_100));
                holder.translatedText.setTextColor(VideoChatMessageListAdapter.this.mContext.getResources().getColor(R.color.white_400));
            }

            holder.bubble.setVisibility(View.VISIBLE);
        } else {
            // For an expired item the translation text and visibility are not touched, so they
            // keep whatever an earlier bind of this holder set, hidden inside the gone bubble.
            holder.bubble.setVisibility(View.GONE);
        }
    }
}
