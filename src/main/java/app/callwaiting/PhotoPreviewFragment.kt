/*
 * Shows a full-screen photo preview for a video chat stream, with a back button that finishes the
 * stream. newInstance sets the arguments and onCreate reads them back. onAttach makes the system
 * bars transparent and keeps the host activity as the LiveStreamView that receives finishStream.
 * In pre-connect mode the photo and its border are hidden.
 */
package app.callwaiting

import mobi.valremex.R
import android.graphics.Color
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.facebook.drawee.view.SimpleDraweeView
import listeners.ClickListener as BaseClickListener
import livestream.controls.LiveStreamView
import app.chat.media.WindowUtils
import tr.com.pelmelin.videochat.livestream.pojos.VideoChatPhotoItem

class PhotoPreviewFragment : Fragment() {
    companion object {
        /**
         * The photo is stored only when it is non-null, so onCreate reads it back as null
         * otherwise.
         */
        fun newInstance(isPreConnect: Boolean, isConnectionLost: Boolean, photoItem: VideoChatPhotoItem?): Fragment {
            val fragment = PhotoPreviewFragment()

            val arguments = Bundle()
            arguments.putBoolean("isConnectionLost", isConnectionLost)
            arguments.putBoolean("isPreConnect", isPreConnect)
            photoItem?.let {
                arguments.putParcelable("photoItem", it)
            }
            fragment.arguments = arguments

            return fragment
        }
    }

    /**
     * Set in onAttach, and the back button depends on it; the cast throws if the host is not a
     * LiveStreamView.
     */
    private lateinit var mStreamManager: LiveStreamView
    private var isPreConnect = false
    private var isConnectionLost = false
    private var photoItem: VideoChatPhotoItem? = null


    private fun initializeView(root: View) {
        val photoContainer = root.findViewById<SimpleDraweeView>(R.id.photo)

        photoItem?.let { photoItem ->
            photoContainer.setImageURI(photoItem.urlMediumSquare())
        }

        // Pre-connect mode hides the photo even when a photoItem was loaded into it.
        if (isPreConnect) {
            photoContainer.visibility = View.GONE
            root.findViewById<View>(R.id.photoBorder)
                .visibility = View.GONE
        }

        root.findViewById<ImageView>(R.id.backButton)
            .setOnClickListener(object : BaseClickListener() {
                override fun onViewClicked(view: View?) {
                    mStreamManager.finishStream(null)
                }
            })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mStreamManager = activity as LiveStreamView
        activity?.let { WindowUtils.setSystemBarsColor(it, Color.TRANSPARENT) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            isPreConnect = it.getBoolean("isPreConnect", false)
            isConnectionLost = it.getBoolean("isConnectionLost", false)
            photoItem = it.getParcelable("photoItem")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_photo_preview, container, false) as ViewGroup

        initializeView(root)

        // Hides the action bar only when the fragment has an activity and that activity has an
        // action bar.
        val supportActionBar = if (activity != null) {
            (activity as AppCompatActivity?)!!.supportActionBar
        } else {
            null
        }
        supportActionBar?.hide()
        return root
    }
}
