/*
 * Shows one page of conversations, loaded from a cached MessageListPage chosen by the "mode"
 * argument, and lets the user pick rows in two ways: select mode, which collects picks in
 * selectedItems, and delete mode, which keeps in checkedItems the rows the user has unticked.
 * onViewCreated and onResume reload the warehouse. Its callbacks reach onWarehouseChanged, which
 * updates the footer, pull-to-refresh, the fans button and the shared selection state.
 * MessageAdapter then binds each Conversation, and taps go either to toggleSelection or to
 * NdMessageView. A selection bar is inflated into the activity's root layout, its buttons are
 * enabled from the two lists, and a MessageBoxController found in onAttach is told about every
 * change; presenterListener forwards warehouse events to that controller only while the fragment
 * is started.
 */
package mobi.valremex.nd;

import mobi.valremex.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import app.core.MessageBoxController;

import app.social.MessageListPage;

import app.pagination.Warehouse;

import app.user.Conversation;

import app.support.ItemList;

import androidx.core.content.res.ResourcesCompat;

import app.chat.media.DimensionUtils;
import app.chat.media.ImageViewStyler;
import app.chat.media.RtlDrawableUtils;

import mobi.valremex.activities.nd.FansActivity;
import mobi.valremex.activities.nd.MainContainerActivity;
import mobi.valremex.app.AppCoreRecyclerViewPaginatedFragment;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.core.recyclerview.CoreRecyclerViewAdapter;
import mobi.valremex.core.view.NetworkFramedImageView;
import mobi.valremex.core.view.NetworkImageView;
import mobi.valremex.messages.NdMessageView;

import listeners.ClickListener;

import contract.ChatItem;

public class NdMessageBoxFragmentCore extends AppCoreRecyclerViewPaginatedFragment implements NdMessageBoxPagerFragment.PageLeftListener
{

    /**
     * Read from the "mode" argument in onExtractArguments and used as the key when getWarehouse
     * first looks up the cached page; it must be set before that first call, because the page is
     * cached afterwards.
     */
    private int mode;

    /**
     * Conversations picked in select mode, used by onDeleteClick and by the non-dialog path of
     * showConfirmDialog; emptied on every warehouse change and on entering or leaving either mode.
     */
    private final ArrayList<Conversation> selectedItems = new ArrayList<>();
    /**
     * Delete-mode list with inverted meaning: bindItem shows a row as ticked when it is NOT in
     * this list, so clearing it makes every row appear ticked.
     */
    private final ArrayList<Conversation> checkedItems  = new ArrayList<>();
    private boolean selectMode                        = false;
    private boolean deleteMode                        = false;
    private MessageBoxController    pagerFragment;
    private MessageListPage         messageBox;
    private MessageAdapter          adapter;
    /**
     * Last assistant conversation seen by bindItem; deleteCheckedItems adds it to checkedItems.
     * Nothing here resets it to null.
     */
    private Conversation            pendingMessage    = null;
    /**
     * Height used for the selection bar, taken from the bottom navigation in onViewCreated with a
     * 56dp fallback.
     */
    private int                     toolbarHeight;
    private View                    selectionBar;
    private ImageView               fansButton;
    /**
     * Set true by showEmptyState and false by showContent; isEmptyStateShown returns it.
     */
    private boolean                 resumed;

    /**
     * The mode goes into the arguments bundle under "mode" so that onExtractArguments can restore
     * it after the fragment is recreated.
     */
    public static NdMessageBoxFragmentCore newInstance(int mode)
    {
        NdMessageBoxFragmentCore fragment = new NdMessageBoxFragmentCore();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onRetry()
    {
        // Casts the host to MainContainerActivity, so any other host would throw
        // ClassCastException here.
        if (getActivity() != null)
        {
            ((MainContainerActivity) getActivity()).selectDefaultTab();
        }
    }

    @Override
    public void showEmptyState()
    {
        super.showEmptyState();
        resumed = true;
    }

    @Override
    public void showContent()
    {
        super.showContent();
        resumed = false;
    }

    @Override
    public void onWarehouseChanged(Warehouse warehouse)
    {
        // Identity check: notifications from any warehouse other than this fragment's own page are
        // ignored.
        if (warehouse == this.getWarehouse())
        {
            // UI stuff
            adapter.setFooterShown(getWarehouse().canLoadMore2());
            // The reloaded data may no longer hold the previously selected conversations, so the
            // selection is dropped and the bar buttons are recomputed.
            selectedItems.clear();
            refreshSelectionBar();

            // Pull-to-refresh stays enabled for a missing or empty list; otherwise it is enabled
            // only when the first attached child's top is at or below the list top. For example, a
            // top of -12 disables it, and a top of 0 enables it.
            boolean atTheTop = true;
            if (recyclerView == null || recyclerView.getChildCount() == 0)
            {
            }
            else
            {
                atTheTop = recyclerView.getChildAt(0).getTop() >= 0;
            }
            // see if we can enable pull-to-refresh
            refreshLayout.setEnabled(atTheTop);

            if (getActivity() != null)
            {
                View toolbar = ((MainContainerActivity) getActivity()).getToolbar();
                if (toolbar != null)
                {
                    // The fans button is looked up on the toolbar on each change. It is shown,
                    // with a listener that opens FansActivity, only for a whitelisted warehouse
                    // outside select mode; otherwise it is INVISIBLE and keeps its space.
                    fansButton = toolbar.findViewById(R.id.fansButton);
                    if (getWarehouse().isWhitelisted() && getActivity() != null && !selectMode)
                    {
                        fansButton.setVisibility(View.VISIBLE);
                        fansButton.setOnClickListener(new ClickListener()
                        {
                            @Override
                            public void onClicked(View view)
                            {
                                if (getActivity() != null)
                                {
                                    FansActivity.launchFromActivity(getActivity());
                                }
                            }
                        });
                    }
                    else
                    {
                        fansButton.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // Runs after the UI state above is updated, so the base class sees the fresh selection
            // and refresh state.
            onPaginatedLoaded(warehouse);
        }
    }

    /**
     * Shows the bar at the measured bar height, then turns on select mode with an empty selection.
     * The full rebind makes bindItem show a check on each non-assistant row, and the fans button
     * is removed from the layout with GONE.
     */
    public void enterEditMode()
    {
        showSelectionBar(toolbarHeight);
        selectMode = true;
        selectedItems.clear();
        getAdapter().notifyDataSetChanged();
        if (getWarehouse().isWhitelisted())
        {
            if (fansButton != null)
            {
                fansButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns both modes off. clearSelection runs before the lists are emptied so that the pending
     * flags on the selected items are reset. The bottom navigation is not restored here, which is
     * why onPageLeft and onStop call showToolbar afterwards.
     */
    public void exitEditMode()
    {
        deleteMode = false;
        selectMode = false;
        clearSelection();
        checkedItems.clear();
        selectedItems.clear();
        refreshSelectionBar();
        getAdapter().notifyDataSetChanged();
        if (getWarehouse().isWhitelisted())
        {
            if (fansButton != null)
            {
                fansButton.setVisibility(View.VISIBLE);
            }
        }
        if (selectionBar != null)
        {
            selectionBar.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves delete mode but keeps selectMode. Rows therefore keep their checks, now bound against
     * the emptied selectedItems, so they all appear unticked.
     */
    public void resetDeleteMode()
    {
        deleteMode = false;
        checkedItems.clear();
        selectedItems.clear();

        if (pagerFragment != null)
        {
            pagerFragment.close();
        }
        refreshSelectionBar();
        getAdapter().notifyDataSetChanged();
    }

    /**
     * In delete mode this marks everything read and zeroes the "new_message_count" preference;
     * independently, any selected conversations are marked read. Both steps can run on the same
     * click.
     */
    private void onDeleteClick(View v)
    {
        if (deleteMode)
        {
            getWarehouse().markAllAsRead();
            CoreApplication.getInstance().getPreferences().putInt("new_message_count", 0);
        }
        if (!selectedItems.isEmpty())
        {
            getWarehouse().markAsReadMultiple(selectedItems);
        }
    }

    /**
     * Resets the pending flag on each selected item, then empties the list.
     */
    public final void clearSelection()
    {
        for (ChatItem item : selectedItems)
        {
            if (item.isPending())
            {
                item.setPending(false);
            }
        }
        selectedItems.clear();
    }

    /**
     * Builds the header and the conversation rows. The ItemList passed in comes from the
     * warehouse's getAdBoard.
     */
    public class MessageAdapter extends CoreRecyclerViewAdapter
    {
        public MessageAdapter(Activity activity, ItemList whitelist)
        {
            super(activity, whitelist);
        }

        @Override
        public FooterViewHolder createHeaderViewHolder(ViewGroup parent)
        {
            // The header row is inflated from row_header_reports and wrapped in a
            // FooterViewHolder.
            View view = LayoutInflater.from(NdMessageBoxFragmentCore.this.getActivity()).inflate(R.layout.row_header_reports, parent, false);
            return new FooterViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_message, parent, false);
            return new MessageViewHolder(view);
        }

        public class MessageViewHolder extends RecyclerView.ViewHolder
        {
            public ConstraintLayout container;
            public ImageView selectCheck;
            public RelativeLayout contentLayout;
            public NetworkFramedImageView avatar;
            public NetworkImageView supportAvatar;
            public TextView titleText;
            public ImageView thumbnail;
            public TextView subtitleText;
            public ImageView attachmentIcon;
            public TextView bodyText;
            public TextView countText;

            /**
             * Sets the starting visibilities. The check stays hidden until bindItem enables it in
             * select mode, and the visibility of countText and supportAvatar is left for bindItem
             * to decide.
             */
            public MessageViewHolder(View view)
            {
                super(view);
                container = view.findViewById(R.id.constraint_layout);
                selectCheck = view.findViewById(R.id.select_check);
                selectCheck.setVisibility(View.GONE);
                contentLayout = view.findViewById(R.id.relativeLayout);
                contentLayout.setVisibility(View.VISIBLE);
                avatar = view.findViewById(R.id.thumbnail_image);
                avatar.setVisibility(View.VISIBLE);
                avatar.setDefaultImageResId(R.drawable.ic_default_effects_profile);
                supportAvatar = view.findViewById(R.id.thumbnail_image2);
                titleText = view.findViewById(R.id.thread_title);
                titleText.setVisibility(View.VISIBLE);
                thumbnail = view.findViewById(R.id.thumbnail_status);
                thumbnail.setVisibility(View.VISIBLE);
                subtitleText = view.findViewById(R.id.thread_subtitle);
                subtitleText.setVisibility(View.VISIBLE);
                attachmentIcon = view.findViewById(R.id.attachmentIcon);
                attachmentIcon.setVisibility(View.VISIBLE);
                bodyText = view.findViewById(R.id.thread_body);
                bodyText.setVisibility(View.VISIBLE);
                countText = view.findViewById(R.id.thread_count);
            }
        }

        /**
         * Because holders are recycled, every branch below sets each colour, drawable and
         * visibility it depends on, so nothing leaks over from the conversation the view showed
         * before.
         */
        @Override
        public void bindItem(RecyclerView.ViewHolder holder, int position)
        {
            MessageViewHolder messageHolder = (MessageViewHolder) holder;

            Conversation message = (Conversation) getItem(position);
            if (message.isAssistant())
            {
                // Records the most recently bound assistant conversation for deleteCheckedItems.
                pendingMessage = message;
            }

            // Assistant conversations never get a check, even in select mode.
            if (selectMode && !message.isAssistant())
            {
                messageHolder.selectCheck.setVisibility(View.VISIBLE);

                if (deleteMode)
                {
                    // Inverted in delete mode. With 3 rows and one unticked, checkedItems holds
                    // that one row and the other two still show as ticked.
                    messageHolder.selectCheck.setSelected(!checkedItems.contains(message));
                }
                else
                {
                    messageHolder.selectCheck.setSelected(selectedItems.contains(message));
                }

                // The listener is set again on every bind so that it captures this holder and this
                // message rather than the ones the view held before.
                messageHolder.selectCheck.setOnClickListener(view -> toggleSelection(messageHolder, message, view));
            }
            else
            {
                messageHolder.selectCheck.setVisibility(View.GONE);
            }

            // The avatar is loaded before the branch. Assistant rows then hide it and show
            // supportAvatar instead, through the visibilities set below.
            messageHolder.avatar.setImageUrl(message.getPhotoLink(), CoreApplication.getInstance().getImageLoader());
            if (message.isAssistant())
            {
                messageHolder.supportAvatar.setImageUrl(message.getPhotoLink(), CoreApplication.getInstance().getImageLoader());
            }
            else
            {
                messageHolder.avatar.setImageUrl(message.getPhotoLink(), CoreApplication.getInstance().getImageLoader());
            }

            messageHolder.supportAvatar.setVisibility(message.isAssistant() ? View.VISIBLE : View.GONE);
            messageHolder.avatar.setVisibility(message.isAssistant() ? View.GONE : View.VISIBLE);

            if (message.isSystemUser())
            {
                // System users show only their name; other users show "name, age", for example
                // "name, 24".
                messageHolder.titleText.setText(String.format("%s", message.getDisplayNameOrUsername()));
            }
            else
            {
                messageHolder.titleText.setText(String.format("%s, %s", message.getDisplayNameOrUsername(), message.getAge()));
            }
            ImageViewStyler.applyBackgroundState(messageHolder.thumbnail,message.getOnlineIcon(),message.getOnlineColor(),4);
            messageHolder.avatar.setFrameDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.thumb_shape_frame, null));
            messageHolder.bodyText.setText(message.getLastMessage());
            messageHolder.subtitleText.setText(message.getPassedTime());

            // iconForType returns -1 for a type it does not know, and the icon is then hidden.
            int typeId = iconForType(message.getLastMessageType(), message.isRead());
            if ((typeId) != -1)
            {
                messageHolder.attachmentIcon.setVisibility(View.VISIBLE);
                messageHolder.attachmentIcon.setImageResource(typeId);
            }
            else
            {
                messageHolder.attachmentIcon.setVisibility(View.GONE);
            }

            // A row tap either toggles the check (in select mode) or opens the conversation; see
            // openMessage.
            messageHolder.itemView.setOnClickListener(view -> openMessage(messageHolder, message, view));

            if (message.isSystemUser())
            {
                // A font lookup that fails is logged and recorded to Crashlytics, and the rest of
                // the styling still runs.
                try
                {

                    if (!message.isRead())
                    {
                        messageHolder.titleText.setTypeface(ResourcesCompat.getFont(getContext(), R.font.roboto_medium));
                        messageHolder.bodyText.setTypeface(ResourcesCompat.getFont(getContext(), R.font.roboto_medium));
                    }
                    else
                    {
                        messageHolder.titleText.setTypeface(ResourcesCompat.getFont(getContext(), R.font.roboto_regular));
                        messageHolder.bodyText.setTypeface(ResourcesCompat.getFont(getContext(), R.font.roboto_regular));
                    }
                }
                catch (Exception e)
                {
                    FirebaseCrashlytics.getInstance().log("GMS not available");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                // System rows get a white background, gray_800 text and a disabled container.
                messageHolder.container.setEnabled(false);
                messageHolder.container.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.md_white_1000, null));

                messageHolder.subtitleText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_800, null));
                messageHolder.titleText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_800, null));
                messageHolder.bodyText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_800, null));

                // The bell goes in the end slot only while the row is unread; a resource of 0
                // clears that slot.
                RtlDrawableUtils.setCompoundDrawablesRtl(getNonNullContext(),
                        messageHolder.subtitleText,
                        0,// start
                        0, // top
                        !message.isRead() ? R.drawable.ic_notifications_new_24px : 0,// end
                        0); // bottom

            }
            else if (message.isRead())
            {
                // Read non-system rows get the gray_700 background, md_grey_800 text and the light
                // eye icon before the count.
                messageHolder.container.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.gray_700, null));

                messageHolder.titleText.setTextColor(getResources().getColor(R.color.md_grey_800));
                messageHolder.subtitleText.setTextColor(getResources().getColor(R.color.md_grey_800));
                messageHolder.bodyText.setTextColor(getResources().getColor(R.color.md_grey_800));
                messageHolder.countText.setTextColor(getResources().getColor(R.color.md_grey_800));

                RtlDrawableUtils.setCompoundDrawablesRtl(getNonNullContext(),
                        messageHolder.countText,
                        R.drawable.ic_remove_red_eye_light_gray,// start
                        0, // top
                        0,// end
                        0); // bottom

                // Clears the subtitle drawables so that a bell left from a recycled unread row
                // disappears.
                RtlDrawableUtils.setCompoundDrawablesRtl(getNonNullContext(),
                        messageHolder.subtitleText,
                        0,// start
                        0, // top
                        0,// end
                        0); // bottom
            }
            else
            {
                // Unread non-system rows get darker md_grey_900 text, the dark eye icon and the
                // bell at the subtitle end.
                messageHolder.container.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.gray_700, null));

                messageHolder.titleText.setTextColor(getResources().getColor(R.color.md_grey_900));
                messageHolder.subtitleText.setTextColor(getResources().getColor(R.color.md_grey_900));
                messageHolder.bodyText.setTextColor(getResources().getColor(R.color.md_grey_900));
                messageHolder.countText.setTextColor(getResources().getColor(R.color.md_grey_900));

                RtlDrawableUtils.setCompoundDrawablesRtl(getNonNullContext(),
                        messageHolder.countText,
                        R.drawable.ic_remove_red_eye_dark_gray,// start
                        0, // top
                        0,// end
                        0); // bottom

                RtlDrawableUtils.setCompoundDrawablesRtl(getNonNullContext(),
                        messageHolder.subtitleText,
                        0,// start
                        0, // top
                        R.drawable.ic_notifications_new_24px,// end
                        0); // bottom
            }

            // Fan points are shown only for whitelisted warehouses and for rows that are not
            // system users.
            if (getWarehouse().isWhitelisted() && !message.isSystemUser())
            {
                messageHolder.countText.setText(String.valueOf(message.getFanPoints()));
                messageHolder.countText.setVisibility(View.VISIBLE);
            }
            else
            {
                messageHolder.countText.setVisibility(View.GONE);
            }

            // Only even adapter positions set the avatar border width, to 0.
            if (position % 2 == 0)
            {
                messageHolder.avatar.setBorderWidth(0);
            }
        }

        /**
         * Flips the check and updates the list for the current mode. In delete mode unticking adds
         * the row to checkedItems and ticking removes it; in select mode ticking adds to
         * selectedItems and unticking removes.
         */
        private void toggleSelection(MessageViewHolder holder, Conversation message, View view)
        {
            if (holder.selectCheck.isSelected())
            {
                holder.selectCheck.setSelected(false);
                if (deleteMode)
                {
                    addCheckedMessage(message);
                }
                else
                {
                    deselectMessage(message);
                }
            }
            else
            {
                holder.selectCheck.setSelected(true);
                if (deleteMode)
                {
                    removeCheckedMessage(message);
                }
                else
                {
                    selectMessage(message);
                }
            }
        }

        /**
         * In select mode a row tap is passed to the check through performClick, so it runs
         * toggleSelection. Otherwise NdMessageView starts with request code 1461, which
         * onActivityResult matches.
         */
        private void openMessage(MessageViewHolder holder, Conversation message, View view)
        {
            if (selectMode)
            {
                holder.selectCheck.performClick();
            }
            else
            {
                startActivityForResult(new Intent(getActivity(), NdMessageView.class)
                        .putExtra("isActive", message.isActive())
                        .putExtra("supportRequestUrl", message.getSupportUrl())
                        .putExtra("isSupportRequest", message.isSupportRequest())
                        .putExtra("isAssistant", message.isAssistant())
                        .putExtra("conversationId", String.valueOf(message.getConversationId())), 1461);
            }
        }

        /**
         * Ignored in delete mode. When the selection count reaches the warehouse message count,
         * the controller gets update; any smaller count closes it. For example, with 5 messages
         * the fifth pick calls update.
         */
        public final void selectMessage(Conversation message)
        {
            if (deleteMode)
            {
                return;
            }

            selectedItems.add(message);
            refreshSelectionBar();

            if (pagerFragment == null)
            {
                return;
            }

            if (selectedItems.size() == getWarehouse().getMessageCount())
            {
                pagerFragment.update();
            }
            else
            {
                pagerFragment.close();
            }
        }

        /**
         * ArrayList.remove drops the first element that is equal to the message. Any deselection
         * closes the controller, because the selection can no longer be complete.
         */
        public final void deselectMessage(Conversation message)
        {
            if (deleteMode)
            {
                return;
            }

            selectedItems.remove(message);

            if (pagerFragment != null)
            {
                pagerFragment.close();
            }
            refreshSelectionBar();
        }

        /**
         * Delete-mode only. Unticking a row means not every row is ticked, so the controller is
         * closed.
         */
        public final void addCheckedMessage(Conversation message)
        {
            if (!deleteMode)
            {
                return;
            }

            checkedItems.add(message);

            if (pagerFragment != null)
            {
                pagerFragment.close();
            }
            refreshSelectionBar();
        }

        /**
         * Delete-mode only. Once checkedItems is empty, every row is ticked again and the
         * controller gets update; otherwise it is closed.
         */
        public final void removeCheckedMessage(Conversation message)
        {
            if (!deleteMode)
            {
                return;
            }

            checkedItems.remove(message);

            refreshSelectionBar();
            if (pagerFragment == null)
            {
                return;
            }

            if (checkedItems.isEmpty())
            {
                pagerFragment.update();
            }
            else
            {
                pagerFragment.close();
            }
        }

        /**
         * Read rows get the gray icon variants and unread rows the black ones; any other type
         * returns -1. Because this is a Java switch on a String, a null type throws
         * NullPointerException.
         */
        public final int iconForType(String type, boolean isRead)
        {
            switch (type)
            {
                case "photo":
                    return isRead ? R.drawable.ic_image_gray_24_dp : R.drawable.ic_image_black_24dp;
                case "sticker":
                    return isRead ? R.drawable.sticker_msg_gray_24dp : R.drawable.sticker_msg_black_24dp;
                case "video":
                    return isRead ? R.drawable.videocam_gray : R.drawable.ic_videocam_black_24px;
                case "audio":
                    return isRead ? R.drawable.ic_microphone_gray : R.drawable.ic_microphone_black;
            }
            return -1;
        }
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.fragment_nd_message_box;
    }

    @Override
    public int getEmptyImageRes()
    {
        return R.drawable.message_empty_state;
    }

    @Override
    public int getEmptyTitleRes()
    {
        return R.string.no_messages;
    }

    @Override
    public int getEmptyMessageRes()
    {
        return R.string.no_messages_view_help_text;
    }

    public boolean isEmptyStateShown()
    {
        return resumed;
    }

    /**
     * Created lazily on first use, so the activity and the warehouse must be available at that
     * point.
     */
    @Override
    public MessageAdapter getAdapter()
    {
        if (adapter == null)
        {
            adapter = new MessageAdapter(getActivity(), getWarehouse().getAdBoard());
        }
        return adapter;
    }

    /**
     * Looked up once by mode from the cache manager and kept for the life of the fragment.
     */
    @Override
    public MessageListPage getWarehouse()
    {
        if (messageBox == null)
        {
            messageBox = CoreApplication.getInstance().getCacheManager().getItem(getContext(), mode);
        }
        return messageBox;

    }

    /**
     * Hides the bottom navigation with INVISIBLE, so its space is kept. A bar that is still
     * attached to root_layout is shown again; otherwise a new one is inflated, given a generated
     * id and pinned to the bottom of tokens_panel.
     */
    public final void showSelectionBar(int bottomBarHeight)
    {
        if (getActivity() != null)
        {
            ((MainContainerActivity) getActivity()).getBottomNav().setVisibility(View.INVISIBLE);
            ConstraintLayout layout = getActivity().findViewById(R.id.root_layout);
            if (selectionBar != null && selectionBar.getParent() == layout)
            {
                selectionBar.setVisibility(View.VISIBLE);
                updateSelectionBarButtons();
                return;
            }
            ConstraintSet set = new ConstraintSet();
            selectionBar = LayoutInflater.from(getContext()).inflate(R.layout.selection_bar_ndchat, layout, false);
            selectionBar.findViewById(R.id.select_all_check).setVisibility(View.VISIBLE);

            updateSelectionBarButtons();

            selectionBar.findViewById(R.id.delete_button).setOnClickListener(this::onDeleteClick);
            selectionBar.findViewById(R.id.report_button).setOnClickListener(this::showConfirmDialog);

            selectionBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomBarHeight));
            selectionBar.setId(View.generateViewId());
            int id = selectionBar.getId();
            layout.addView(selectionBar);
            // The clone has to follow addView, so that the ConstraintSet contains the new view's
            // id before connect and applyTo.
            set.clone(layout);
            set.connect(id, ConstraintSet.BOTTOM, R.id.tokens_panel, ConstraintSet.BOTTOM);
            set.applyTo(layout);
        }
    }

    /**
     * Callers must have created selectionBar, as refreshSelectionBar checks. In delete mode the
     * buttons are disabled only when every row is unticked; for example, with 4 messages, 4
     * entries in checkedItems disables them. In select mode they are enabled when at least one row
     * is picked.
     */
    public final void updateSelectionBarButtons()
    {
        if (getContext() == null)
        {
            return;
        }
        TextView deleteButton = selectionBar.findViewById(R.id.delete_button);
        if (deleteMode)
        {
            if (checkedItems.size() != getWarehouse().getMessageCount())
            {
                deleteButton.setEnabled(true);
                deleteButton.setTextColor(getResources().getColor(R.color.colorAccent));
                selectionBar.findViewById(R.id.report_button).setEnabled(true);
            }
            else
            {
                deleteButton.setEnabled(false);
                deleteButton.setTextColor(getResources().getColor(R.color.md_grey_500));
                selectionBar.findViewById(R.id.report_button).setEnabled(false);
            }
        }
        else if (selectedItems.size() > 0)
        {
            deleteButton.setEnabled(true);
            deleteButton.setTextColor(getResources().getColor(R.color.colorAccent));
            selectionBar.findViewById(R.id.report_button).setEnabled(true);
        }
        else
        {
            deleteButton.setEnabled(false);
            deleteButton.setTextColor(getResources().getColor(R.color.md_grey_500));
            selectionBar.findViewById(R.id.report_button).setEnabled(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the request started by openMessage returns this result code.
        if (requestCode == 1461 && resultCode == 1462)
        {
            this.getWarehouse().reload();
        }
    }

    /**
     * Searches the children of each NavHostFragment for an NdMessageBoxPagerFragment and keeps the
     * first one found. pagerFragment stays null when none exists, and every use checks for that. A
     * host that is not a MainContainerActivity is reported as a ClassCastException with a message.
     */
    @Override
    public void onAttach(Context context)
    {
        try
        {
            // get the fragment pager interface
            List<Fragment> frags = ((MainContainerActivity) context).getSupportFragmentManager().getFragments();
            for (Fragment frag : frags)
            {
                if (frag instanceof NavHostFragment)
                {
                    List<Fragment> childFrags = frag.getChildFragmentManager().getFragments();
                    for (Fragment childFrag : childFrags)
                    {
                        if (childFrag instanceof NdMessageBoxPagerFragment && pagerFragment == null)
                        {
                            pagerFragment = (MessageBoxController) childFrag;
                        }
                    }

                }
            }
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context + "must implement listener");
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The background is set after super has built the view, so recyclerView exists by then.
        this.recyclerView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.gray_800, null));
        return view;
    }

    @Override
    public void onExtractArguments(Bundle args)
    {
        super.onExtractArguments(args);
        this.mode = args.getInt("mode");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Detaches the listener so that warehouse events stop reaching the controller while the
        // fragment is paused.
        getWarehouse().clearListener();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        getWarehouse().setListener(this.presenterListener);
        // Reattaches the listener and reloads, so the list is refreshed each time the fragment
        // returns to the foreground.
        getWarehouse().reload();
    }

    /**
     * The listener is attached in onStart and again in onResume, and removed in onPause, so pager
     * callbacks arrive only while the fragment is visible.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        getWarehouse().setListener(this.presenterListener);
    }

    /**
     * If the fragment stops during select mode, it leaves that mode, restores the bottom
     * navigation and hides the bar.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        if (selectMode)
        {
            selectMode = false;
            exitEditMode();
            showToolbar();
            selectionBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (getContext() != null)
        {
            recyclerView.addItemDecoration(new DividerDecoration(getContext(), ResourcesCompat.getColor(getResources(), R.color.divider_color, null), 1));
        }
        if (getActivity() != null)
        {
            // The bottom navigation can report a height of 0 before layout, so 56dp converted to
            // pixels is used in that case.
            toolbarHeight = ((MainContainerActivity) getActivity()).getBottomNav().getHeight();
            if (toolbarHeight == 0)
            {
                toolbarHeight = DimensionUtils.dpToPx(getActivity(), 56);
            }
        }
        // The first load is started here, once the view and its divider exist.
        getWarehouse().reload();
    }

    public final void showToolbar()
    {
        try
        {
            ((MainContainerActivity) getActivity()).getBottomNav().setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Does nothing until showSelectionBar has created the bar.
     */
    public final void refreshSelectionBar()
    {
        if (selectionBar != null)
        {
            updateSelectionBarButtons();
        }
    }

    /**
     * Forwards each warehouse event to its matching controller method (refresh, clear, load,
     * reset) and does nothing while no controller was found.
     */
    private final MessageListPage.MessageListener presenterListener = new MessageListPage.MessageListener()
    {
        @Override
        public void onMarkedRead()
        {
            if(pagerFragment != null){
                pagerFragment.refresh();
            }

        }

        @Override
        public void onDeleted()
        {
            if(pagerFragment != null){
                pagerFragment.clear();
            }
        }

        @Override
        public void onAllRead()
        {
            if(pagerFragment != null)
            {
                pagerFragment.load();
            }
        }

        @Override
        public void onDeletingChanged()
        {
            if(pagerFragment != null){
                pagerFragment.reset();
            }
        }
    };

    /**
     * Leaving the page ends any selection and brings the bottom navigation back.
     */
    @Override
    public void onPageLeft()
    {
        exitEditMode();
        showToolbar();
    }

    /**
     * Reserves dividerHeight pixels below each item and paints a filled rectangle into that gap.
     */
    public static class DividerDecoration extends RecyclerView.ItemDecoration
    {
        private final Paint paint;
        private final int   dividerHeight;

        public DividerDecoration(Context context, int dividerColor, float dividerHeight)
        {
            this.paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(dividerColor);

            // The height is given in dp and the cast truncates: 1dp at density 2.0 gives 2px, and
            // at density 1.5 gives 1px.
            this.dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    dividerHeight, context.getResources().getDisplayMetrics());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            parent.getChildAdapterPosition(view);
            // Only the bottom offset is set, which leaves room for the rectangle drawn in onDraw.
            outRect.set(0, 0, 0, dividerHeight);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
        {
            int bottom;
            for (int i = 0; i < parent.getChildCount(); i++)
            {
                View view = parent.getChildAt(i);

                bottom = view.getBottom();
                // Each rectangle spans the child's width, starting at its bottom edge and reaching
                // down by dividerHeight.
                c.drawRect(view.getLeft(), bottom, view.getRight(), bottom + dividerHeight, paint);
            }
        }
    }

    /**
     * Passes checkedItems, which holds the rows the user unticked, together with the pending
     * assistant conversation, to deleteMultipleWithExcepts.
     */
    private void deleteCheckedItems()
    {
        if (pendingMessage != null)
        {
            checkedItems.add(pendingMessage);
        }
        getWarehouse().deleteMultipleWithExcepts(checkedItems);
    }

    /**
     * Used as the dialog's positive-button action.
     */
    public static void doNothing()
    {
        // no action when the dialog is dismissed
    }

    /**
     * Only delete mode shows the dialog: the positive button, labelled cancel, does nothing, and
     * the negative one runs deleteCheckedItems. In select mode the selected conversations go
     * straight to deleteMultiple without a dialog.
     */
    private void showConfirmDialog(View view)
    {
        View customMessageView = getLayoutInflater().inflate(R.layout.deletion_form, null, false);

        if (deleteMode)
        {
            TextView title = customMessageView.findViewById(R.id.title_text);
            title.setText(R.string.phonesx_delete_chat_panel_others);
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder();
            builder.setMessage(getString(R.string.deleting_msgs_permanently));
            builder.setCustomView(customMessageView);
            builder.setPositiveButton(getResources().getString(R.string.cancel), NdMessageBoxFragmentCore::doNothing);
            builder.setNegativeButton(getResources().getString(R.string.report), this::deleteCheckedItems);
            builder.show(getContext());
        }
        else
        {
            getWarehouse().deleteMultiple(selectedItems);
        }
    }

    /**
     * Clearing checkedItems makes every row appear ticked, so the controller gets update, matching
     * the empty case in removeCheckedMessage. selectMode is not set here, so the checks appear
     * only if edit mode is already on.
     */
    public void enterDeleteMode()
    {
        deleteMode = true;
        checkedItems.clear();
        selectedItems.clear();

        if (pagerFragment != null)
        {
            pagerFragment.update();
        }

        refreshSelectionBar();
        getAdapter().notifyDataSetChanged();
    }
}
