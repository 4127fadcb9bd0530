package tr.com.pelmelin.videochat;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tr.com.pelmelin.videochat.pojos.VideoChatMessageItem;

/**
 * Base of the in-call chat list adapter. MessagingManager hands it the live message list, which it
 * keeps appending to, and the subclass draws the rows.
 */
public abstract class VideoChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    protected LayoutInflater inflater;
    protected List<VideoChatMessageItem> videoChatMessageItems;

    public void initializeAdapter(Context context, List<VideoChatMessageItem> videoChatMessageItems) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.videoChatMessageItems = videoChatMessageItems;
    }

    public void destroy() {
        mContext = null;
        inflater = null;
    }
}
