/*
 * Shows a user avatar with optional online, story-ring and mute indicators. The layout is inflated
 * once in initViews and refreshed through bind. bind first hides every indicator and then shows
 * the ones its flags ask for, so repeated calls on the same view leave no indicator from an
 * earlier call.
 */
package mobi.valremex.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.view.SimpleDraweeView
import mobi.valremex.R

class UserAvatarView : ConstraintLayout {

    private lateinit var view: View
    private lateinit var userAvatar: SimpleDraweeView
    private lateinit var onlineIcon: View
    private lateinit var bgUnwatchedStory: View
    private lateinit var bgWatchedStory: View
    private lateinit var muteView: View

    /**
     * The context must be non-null: a null one fails with NullPointerException at the !! before
     * the superclass constructor runs.
     */
    constructor(context: Context?) : super(context!!) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(context, attrs)
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        applyAttributes(context, attrs)
        initViews(context)
    }

    fun applyAttributes(context: Context?, attrs: AttributeSet?) {

    }

    fun initViews(context: Context?) {
        val inflater = LayoutInflater.from(context)
        // The layout is inflated without attaching and then added explicitly, so its root becomes
        // a single child of this ConstraintLayout.
        view = inflater.inflate(R.layout.user_avatar_view, this, false)
        userAvatar = view.findViewById(R.id.niv_user_profile)
        onlineIcon = view.findViewById(R.id.iv_online_status)
        bgUnwatchedStory = view.findViewById(R.id.iv_bg_unwatched_story)
        bgWatchedStory = view.findViewById(R.id.iv_bg_watched_story)
        muteView = view.findViewById(R.id.iv_volume_off)
        addView(view)
    }

    fun bind(
        imageUrl: String? = null,
        clickable: Boolean = true,
        online: Boolean = false,
        watched: Boolean = false,
        unwatched: Boolean = false,
        muted: Boolean = false
    ) {
        // bind only ever turns clickability off. Passing true leaves the current state unchanged,
        // so a view once bound as non-clickable stays that way.
        if (!clickable) isClickable = false
        onlineIcon.visibility = if (online) View.VISIBLE else View.GONE
        userAvatar.setImageURI(imageUrl)
        bgUnwatchedStory.visibility = View.GONE
        bgWatchedStory.visibility = View.GONE
        muteView.visibility = View.GONE
        // An unwatched story ring takes precedence over a watched one.
        if (unwatched) {
            bgUnwatchedStory.visibility = View.VISIBLE
            bgWatchedStory.visibility = View.GONE
        } else if(watched) {
            bgUnwatchedStory.visibility = View.GONE
            bgWatchedStory.visibility = View.VISIBLE
        }
        if (muted) muteView.visibility = View.VISIBLE
    }

}
