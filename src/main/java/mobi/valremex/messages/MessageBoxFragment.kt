/*
 * Shows a message inbox as a Compose screen and routes user actions to a MessageBoxViewModel and
 * to a listener that the parent fragment implements. The integer mode arrives through the fragment
 * arguments and is handed to the view model before any load starts. Each bulk action passes two
 * lambdas to the view model: one notifies the listener, and the other shows a "service
 * unavailable" toast. Edit state is kept in three places that must change together: the isEditing
 * flag, the view model's edit mode and its selection action. That state also decides whether the
 * fans icon in the host activity's header is shown.
 */
package mobi.valremex.messages

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import callbacks.EditModeCallback
import listeners.ClickListener as OnViewClickListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.launch
import listener.MessageBoxListener
import mobi.valremex.R
import mobi.valremex.activities.nd.FansActivity
import mobi.valremex.activities.nd.MainContainerActivity
import mobi.valremex.app.CoreFragment
import mobi.valremex.nd.DialogBuilderHost
import mobi.valremex.nd.message.model.MessageItem
import ui.BottomBarAction
import ui.MessageBoxScreen
import ui.SelectionAction
import app.core2.AppUtils
import viewmodel.MessageBoxMode
import viewmodel.MessageBoxViewModel

class MessageBoxFragment : CoreFragment(), EditModeCallback {
    private val viewModel: MessageBoxViewModel by viewModels()

    /**
     * Read back from the "mode" argument. Bundle.getInt returns 0 when the key is absent.
     */
    private var mode = 0
    private var isAllSelected = false
    private var listener: MessageBoxListener? = null

    /**
     * Checked by updateMyFansIcon, so the fans icon stays hidden while the list is being edited.
     */
    var isEditing = false
    /**
     * Cached header view. It stays null until updateMyFansIcon finds it, and until then the
     * edit-mode calls that set its visibility do nothing.
     */
    private var myFansImage: ImageView? = null


    companion object {
        /**
         * Stores mode.code() under "mode", the key that onExtractArguments reads.
         */
        fun newInstance(mode: MessageBoxMode): MessageBoxFragment {
            val fragment = MessageBoxFragment()
            val args = Bundle()
            args.putInt("mode", mode.code())
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Each callback from the screen is turned into a call on the view model, a call on the
        // listener, or a new activity.
        val view = ComposeView(requireContext())
        view.setContent {
            MessageBoxScreen(
                viewModel = viewModel,
                onBack = { (activity as? MainContainerActivity)?.onBackPressed() },
                onMessageClick = { openMessageView(it) },
                onBulkMessage = { users, groupName, groupImage ->
                    MessageViewBulkActivity.start(
                        nonNullContext,
                        users, groupName, groupImage
                    )
                },
                onConversationMenu = { pair ->
                    viewModel.selectConversation(pair) { listener?.onSelected() }
                },
                onConversationClick = { conversation ->
                    viewModel.deselectConversation(
                        {
                            listener?.onDeselected()
                        }, conversation
                    )
                },
                onBottomBarAction = { action -> onBottomBarAction(action) },
                onInboxChanged = { messages -> updateInboxMessages(messages) }
            )
        }
        return view
    }

    override fun onExtractArguments(args: Bundle) {
        super.onExtractArguments(args)
        mode = args.getInt("mode")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets the mode on the view model before loadMessages is called, so the load runs after
        // the mode taken from the arguments is in place.
        viewModel.setMode(mode)
        viewModel.loadMessages()
        // Refresh the fans icon whenever the view model reports it should be shown
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection restarts each time the view reaches STARTED and is cancelled when it
            // stops. Only true values are acted on, so a false value never hides the icon here.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.fansIconVisible().collect { isVisible ->
                    if (isVisible)
                        updateMyFansIcon()
                }
            }
        }
        // Assigned last in onViewCreated. Any listener?. call made before this point does nothing.
        listener = findListener(this)
    }

    /**
     * Only the direct parent fragment is checked. If it doesn't implement the interface, a
     * non-fatal exception is recorded to Crashlytics and null is returned, so every later
     * notification is skipped without a crash.
     */
    private fun findListener(fragment: Fragment): MessageBoxListener? {
        val parentFragment = fragment.parentFragment
        return if (parentFragment is MessageBoxListener) {
            parentFragment
        } else {
            val exception = IllegalStateException("Parent fragment must implement NdMessageBoxFragmentListener")
            FirebaseCrashlytics.getInstance().recordException(exception)
            null
        }

    }

    /**
     * Empties the view model's list and refills it in place, rather than assigning a new list.
     */
    private fun updateInboxMessages(inboxMessageList: List<MessageItem>) {
        viewModel.inboxMessages().clear()
        viewModel.inboxMessages().addAll(inboxMessageList)
    }

    /**
     * Looks up the header view again on every call, and returns early if the host isn't a
     * MainContainerActivity or has no header.
     */
    private fun updateMyFansIcon() {
        val activity = activity as? MainContainerActivity
        val rootView = activity?.headerView() ?: return
        myFansImage = rootView.findViewById(R.id.ivMyFans)

        // Both conditions are needed: a true flow value during editing still leads to INVISIBLE.
        // INVISIBLE keeps the icon's layout space, unlike the GONE used in enterEditMode.
        if (viewModel.fansIconVisible().value && !isEditing) {
            setFansVisibility(myFansImage, View.VISIBLE)
            setFansClickListener(myFansImage)
        } else {
            setFansVisibility(myFansImage, View.INVISIBLE)
        }
    }

    private fun setFansVisibility(ivMyFans: ImageView?, visibility: Int) {
        ivMyFans?.visibility = visibility
    }

    private fun setFansClickListener(ivMyFans: ImageView?) {
        // OnViewClickListener is ClickListener imported under a new name, and clicks arrive
        // through onViewClick.
        ivMyFans?.setOnClickListener(object : OnViewClickListener() {
            override fun onViewClick(v: View) {
                activity?.let { FansActivity.launchFromActivity(it) }
            }
        })
    }

    private fun hideBottomBar() {
        activity?.let { (it as MainContainerActivity).getBottomNav().visibility = View.GONE }
    }

    private fun onBottomBarAction(messageBottomBarAction: BottomBarAction) {
        // One branch for each BottomBarAction that the screen can emit.
        when (messageBottomBarAction) {
            BottomBarAction.ReadAll -> confirmReadAll()
            BottomBarAction.Read -> markSelectedRead()
            BottomBarAction.Delete -> deleteSelected()
            BottomBarAction.DeleteAll -> showDeleteAllDialog()
        }
    }

    private fun openMessageView(item: MessageItem) {
        val intent = Intent(activity, NdMessageView::class.java)
        intent.putExtra("isActive", item.isActive)
        intent.putExtra("supportRequestUrl", item.supportRequestUrl)
        intent.putExtra(
            "supportRequestButtonText",
            item.supportRequestButtonText
        )
        intent.putExtra("isSupportRequest", item.isSupportRequest)
        // The nullable flags are added only when they are non-null, so the receiving activity can
        // tell "not set" apart from false.
        item.isSupportTeam?.let {
            intent.putExtra("isSupportTeam", it)
        }
        item.isAnnouncement?.let {
            intent.putExtra("isAnnouncement", it)
        }
        intent.putExtra("isAssistant", item.isAssistant)
        // The conversation id is passed as a string, whatever its type on MessageItem.
        intent.putExtra("conversationId", item.conversationId.toString())
        startActivityForResult(intent, 1461)
    }

    // region ------------------------- Edit/Selection Logic -------------------------

    fun enterEditMode() {
        // Hides the activity's bottom navigation first, then sets the local flag and the view
        // model state.
        hideBottomBar()
        isEditing = true
        viewModel.setSelectionAction(SelectionAction.Edit)
        viewModel.setEditMode(true)
        // GONE is applied only while the view model says the icon should show, and only to the
        // cached view.
        if (viewModel.fansIconVisible().value) setFansVisibility(myFansImage, View.GONE)
    }

    override fun exitEditMode() {
        resetEditState()
    }

    /**
     * Resets selection-all, the local flag and the view model's edit mode. It shows the icon again
     * only if the flow still reports it visible.
     */
    private fun resetEditState() {
        isAllSelected = false
        isEditing = false
        viewModel.setEditMode(false)
        viewModel.setSelectionAction(SelectionAction.None)
        if (viewModel.fansIconVisible().value) setFansVisibility(myFansImage, View.VISIBLE)
    }

    /**
     * The listener is told before the view model selects anything. Edit mode is then forced on,
     * even if the user wasn't already editing.
     */
    fun selectAll() {
        isAllSelected = true
        this.listener?.onSelected()
        viewModel.setSelectionAction(SelectionAction.SelectAll)
        viewModel.selectAll()
        viewModel.setEditMode(true)
    }

    /**
     * The first lambda notifies the parent of the deletion. The second shows the unavailable
     * toast.
     */
    private fun deleteSelected() {
        viewModel.deleteSelected(
            {
                listener?.onDeleted()
            },
            {
                showUnavailableMessage()
            },
        )
    }

    private fun markSelectedRead() {
        viewModel.markSelectedAsRead(
            {
                listener?.onRead()
            },
            {
                showUnavailableMessage()
            },
        )
    }

    private fun confirmReadAll() {
        viewModel.markAllAsRead(
            {
                listener?.onAllRead()
            },
            {
                showUnavailableMessage()
            },
        )
    }

    /**
     * Clears the selection but leaves isEditing and the view model's edit mode as they were.
     */
    fun deselectAll() {
        isAllSelected = false
        listener?.onDeselected()
        viewModel.setSelectionAction(SelectionAction.DeselectAll)
        viewModel.deselectAll()

    }

    private fun showUnavailableMessage() {
        AppUtils.showToast(context, getString(R.string.service_unavailable))
    }

    private fun showDeleteAllDialog() {
        // The dialog body's text is swapped for the conversation-delete string before the dialog
        // is built.
        val dialogView = layoutInflater.inflate(R.layout.view_delete_all_dialog, null, false)
        dialogView.findViewById<TextView>(R.id.tvCalculated).setText(R.string.deleteConversation)
        DialogBuilderHost.DialogBuilder()
            .setTitle(getString(R.string.deleteApplyAll))
            .setView(dialogView)
            .setNegativeButton(resources.getString(R.string.cancel)) { }
            .setPositiveButton(resources.getString(R.string.apply)) {
                // The mode is passed as text, so mode 2 becomes "2". Cancel does nothing.
                viewModel.deleteAll(mode.toString(), {
                    listener?.onDeleted()
                }, {
                    showUnavailableMessage()
                })
            }
            .show(context)
    }
    // endregion
}
