package mobi.valremex.videochat.dialogs.bottomsheet.previewsettings

import livestream.controls.LiveStreamView
import tr.com.pelmelin.videochat.livestream.pojos.LiveStreamInfo
import tr.com.pelmelin.videochat.livestream.pojos.VideoChatUserInfo

/**
 * The live stream screen as its dialogs and fragments see it (they cast their host activity to
 * it): the LiveStreamView controls plus the two names they reach them by.
 */
interface StreamManager : LiveStreamView {

    val streamInfo2: LiveStreamInfo
        get() = currentStreamInfo

    fun openUserProfile(userInfo: VideoChatUserInfo, showFragment: Boolean) {
        showUserDetails(userInfo, showFragment, null)
    }
}
