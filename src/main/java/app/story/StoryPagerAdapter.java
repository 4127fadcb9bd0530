/*
 * Shows one full-screen video page per item and creates a separate ExoPlayer for each page as it
 * is built. Players and their media URIs are stored by position, so playAt and pauseAt can control
 * the player on a given page. If playAt targets a page that does not exist yet, the position is
 * held in pendingPosition and playback starts when createItemView builds that page. destroyItem
 * releases the players of pages as they are removed, or all of them for a negative position.
 */
package app.story;

import mobi.valremex.R;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import app.support.ItemList;
import app.user.CurrentUser;
import mobi.valremex.core.app.CoreWarehousePagerAdapter;

public class StoryPagerAdapter extends CoreWarehousePagerAdapter {

    /**
     * Page to start once it is created; it starts at 0, so page 0 plays as soon as it is built
     * unless playAt picked another page first, and -2 marks the request as used.
     */
    public int pendingPosition;
    /**
     * Each entry is released and removed in destroyItem, which keeps one live player per page that
     * exists.
     */
    public final SparseArray<Player> players = new SparseArray<>();
    public final SparseArray<Uri> uris = new SparseArray<>();

    public StoryPagerAdapter(Context context, ItemList list) {
        super(context, list);
    }

    @Override
    public View createItemView(ViewGroup container, Object item, int position) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.story_page, container, false);
        container.addView(view);
        final StyledPlayerView playerView = view.findViewById(R.id.story_player);
        // Hidden items are fitted whole inside the view; otherwise landscape keeps the full
        // height, and portrait zooms to fill the view and crops the edges.
        if (((CurrentUser) item).isHidden())
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        else if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
        else
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        playerView.setUseController(false);
        final ExoPlayer player = createPlayer();
        players.put(position, player);
        // Handles a playAt call that came before this page was built.
        if (pendingPosition == position) {
            player.setPlayWhenReady(true);
            pendingPosition = -2;
        }
        playerView.setPlayer(player);
        // The item's getWebsiteUrl() value is parsed as the page's media URI.
        Uri uri = Uri.parse(((CurrentUser) item).getWebsiteUrl());
        uris.put(position, uri);
        player.addMediaItem(MediaItem.fromUri(uri));
        // REPEAT_MODE_ALL loops the single clip, and prepare starts loading even when the player
        // is not set to play, so a later playAt can begin without waiting for the load.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.prepare();
        return view;
    }

    public final ExoPlayer createPlayer() {
        return new ExoPlayer.Builder(getContext()).build();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // A non-negative position goes through getRawPosition2 before the player lookup; a
        // negative one releases every player and empties the map.
        if (position >= 0) {
            position = getWarehouse().getWrappedAdapter().getRawPosition2(position);
            final Player player = players.get(position);
            if (player != null)
                player.release();
            players.remove(position);
        }
        else {
            for (int i = 0; i < players.size(); i++)
                players.valueAt(i).release();
            players.clear();
        }
    }

    public Player getPlayer(int position) {
        return players.get(position);
    }

    public void playAt(int position) {
        final Player player = players.get(position);
        if (player != null)
            player.setPlayWhenReady(true);
        else
            pendingPosition = position;
    }

    public void pauseAt(int position) {
        final Player player = players.get(position);
        if (player != null)
            player.setPlayWhenReady(false);
    }
}
