package tasks

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import mobi.valremex.R
import mobi.valremex.app.CoreApplication

/**
 * Work done once when the app starts.
 */
object StartupTasks {

    /**
     * Creates the notification channel "1" that the app's notifications are posted to.
     */
    @JvmStatic
    fun run() {
        val context = CoreApplication.getInstance() ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (manager.getNotificationChannel("1") == null) {
                manager.createNotificationChannel(
                    NotificationChannel("1", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
                )
            }
        }
    }
}
