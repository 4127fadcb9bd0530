/*
 * Receives the result of a follow request started from one row of ViewersAdapter, identified by
 * the adapter position captured at click time. On either outcome a non-empty server message is
 * shown. Only success marks the viewer at that position as followed and rebinds that row.
 */
package livestream.notifications;

import api.FollowApi;

import kotlin.jvm.internal.Intrinsics;

import tr.com.pelmelin.videochat.livestream.pojos.VideoChatUserInfoAttributes;
import tr.com.pelmelin.videochat.livestream.pojos.VideoChatViewerUserInfo;

import app.core2.AppUtils;

public final class ViewerFollowCallback implements FollowApi.FollowCallback {
    public final ViewersAdapter adapter;
    public final int position;

    public ViewerFollowCallback(ViewersAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onSuccess(String message) {
        CharSequence text = message;
        // Null and empty messages are both skipped, so nothing is shown when the server sends no
        // text.
        boolean isEmpty = text == null || text.length() == 0 ? true : false;
        if (!isEmpty) {
            AppUtils.showMessage(ViewersAdapter.getContext(this.adapter), message);
        }

        VideoChatUserInfoAttributes attributes = ((VideoChatViewerUserInfo)ViewersAdapter.getViewers(this.adapter).get(this.position)).getAttributes();
        // Throws NullPointerException if the viewer has no attributes, because the follow flag can
        // only be set on an existing attributes object.
        Intrinsics.checkNotNull(attributes);
        attributes.setFollowing(true);
        this.adapter.notifyItemChanged(this.position);
    }

    @Override
    public void onError(String message) {
        CharSequence text = message;
        boolean isEmpty = text == null || text.length() == 0 ? true : false;
        if (!isEmpty) {
            AppUtils.showMessage(ViewersAdapter.getContext(this.adapter), message);
        }

    }
}
