package settings

import profile.UserProfile

/**
 * The account settings the app knows, filled as the settings screens load them.
 */
class Settings {
    var userProfile: UserProfile? = null

    companion object {
        private val instance = Settings()

        @JvmStatic
        fun getInstance(): Settings = instance
    }
}
