/*
 * Shows the Compose gift history screen inside an activity and gives it a back callback that ends
 * the activity.
 */
package mobi.valremex.gift.historyList

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.remember
import screens.GiftListHistoryScreen

class GiftListHistoryActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            // Closing the history screen finishes this activity
            val onBack = remember(this) {
                {
                    finish()
                }
            }
            // Keying remember on the activity keeps one lambda instance across recompositions, so
            // the screen gets a stable onBack.
            GiftListHistoryScreen(onBack = onBack)
        }

    }


}
