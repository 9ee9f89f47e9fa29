/*
 * Draws a full-screen camera scanning screen in Compose: a live camera preview with a status card
 * over its top edge and a Cancel bar along its bottom. The caller supplies the preview view, the
 * status text and the dismiss callback as state holders. Writing to those holders updates the
 * screen without building a new instance.
 */
package ro.teldanor.minispvpos

import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

/**
 * The class does not start or bind a camera itself. It only places the PreviewView it is given, so
 * the caller must connect a camera to that view for anything to show.
 */
internal class AwbCameraScannerDialogContent(
    val previewView: PreviewView,
    val statusMessage: MutableState<String>,
    val currentOnDismiss: State<() -> Unit>
) {
    /**
     * Declaring invoke as an operator lets a caller draw the screen by calling the instance like a
     * function, for example content(), from inside another composable.
     */
    @Composable
    operator fun invoke() {
        // Box draws its children in order. The preview comes first so it stays underneath, and the
        // status card and Cancel bar paint over it.
        Box(modifier = Modifier.fillMaxSize()) {
            // Camera preview
            AndroidView(
                factory = { previewView },
                modifier = Modifier.fillMaxSize()
            )

            // Status overlay at top
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopCenter)
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The inner Column fills the card's width and paints the blue brush over the
                // card's translucent white container. The rounded 20.dp shape still clips the
                // corners.
                Card(
                    shape = RoundedCornerShape(20.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = Color(0xCCFFFFFF)
                    ),
                    content = {
                        val brushColor = Color(0xFF2F80FF)
                        val brush = Brush.linearGradient(listOf(brushColor, brushColor))
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(brush)
                                .padding(horizontal = 20.dp, vertical = 16.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            // The spinner turns without stopping for as long as the card is on
                            // screen. It shows that scanning is running, not how far it has got.
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(10.dp)
                            ) {
                                CircularProgressIndicator(
                                    color = Color.White,
                                    strokeWidth = 2.dp,
                                    modifier = Modifier.size(18.dp)
                                )
                                Text(
                                    text = "Scanning payment barcode",
                                    color = Color.White,
                                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.ExtraBold)
                                )
                            }
                            // Reading statusMessage.value here subscribes this composition to the
                            // state. Any later write to it redraws this text with the new message.
                            Text(
                                text = statusMessage.value,
                                color = Color.White,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    })
            }

            // Cancel button at bottom
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .background(Color(0xAA0F172A))
                    .padding(16.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // currentOnDismiss.value is read again at each recomposition. Because the callback
                // is held in State, the caller can swap it and the button will then call the
                // newest one.
                OutlinedButton(
                    onClick = currentOnDismiss.value,
                    content = { Text("Cancel") },
                )
            }
        }
    }
}
