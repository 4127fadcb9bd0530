package videochat

import androidx.fragment.app.Fragment

/**
 * Content of VideoChatSettingsActivity. The code sets no video chat settings, so it shows none.
 */
class VideoChatSettingsFragment : Fragment()
