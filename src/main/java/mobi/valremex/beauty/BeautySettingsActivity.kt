package mobi.valremex.beauty

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import ui.BeautySettingsComposables

class BeautySettingsActivity: AppCompatActivity() {

    /**
     * No saved state is read here; each creation sets the same composable content again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The composable content is provided as a ready-made lambda
        setContent(content = BeautySettingsComposables.screenContent())
    }

}
