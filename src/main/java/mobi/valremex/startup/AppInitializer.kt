/*
 * Starts the SDK and then runs the startup tasks when AndroidX App Startup calls create. It
 * declares no other initializers as dependencies.
 */
package mobi.valremex.startup

import android.content.Context
import androidx.startup.Initializer
import sdk.Sdk
import sdk.start
import tasks.StartupTasks

class AppInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        initialize(context)
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }

    fun initialize(context: Context) {
        Sdk.start(context)
        StartupTasks.run()
    }
}
