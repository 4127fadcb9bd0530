package tr.com.pelmelin.videochat.networklisteners

import tr.com.pelmelin.videochat.pojos.VideoChatRandomCallEntry

/**
 * Result of a random-call entry request (videochat/entry). The boolean is the one
 * EntryResponseListener.onEntry passes on.
 */
interface VideoChatRandomCallListener {

    fun onEntry(entry: VideoChatRandomCallEntry, isVipUser: Boolean)

    fun onEntryError()
}
