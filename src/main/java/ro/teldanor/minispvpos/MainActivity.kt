/*
 * Activity that, once created, hands its whole UI to the Compose screen MiniSpvPosScreen.
 */
package ro.teldanor.minispvpos

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The base setup runs first.
        super.onCreate(savedInstanceState)
        setContent {
            MiniSpvPosScreen()
        }
    }
}
