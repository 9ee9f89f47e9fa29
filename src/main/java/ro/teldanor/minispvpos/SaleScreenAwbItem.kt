/*
 * Renders the AWB entry card of a sale form inside a lazy list item and hosts the camera scanner
 * dialog. The text field's trailing scan button and the "Scanează camera" button both receive the
 * caller-owned showCameraScanner state, and the dialog is composed only while it is true. A
 * detected code goes through onAwbChanged like typed text, then sets cameraStatusMessage and
 * closes the dialog.
 */
package ro.teldanor.minispvpos

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Holds no state of its own: both MutableState values belong to the caller, so writes made here
 * reach every other reader, and the draft is only read.
 */
internal class SaleScreenAwbItem(
    private val showCameraScanner: MutableState<Boolean>,
    private val onAwbChanged: (String) -> Unit,
    private val cameraStatusMessage: MutableState<String?>,
    private val draft: SaleDraft,
    private val context: Context,
    private val cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val onUseMockAwb: () -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        SectionCard(
            "Scanează AWB-ul",
            "Poți folosi camera telefonului sau introducerea manuală.",
            "03",
        ) {
            // Controlled field: it shows draft.awb and only forwards edits, so typed text appears
            // once the owner supplies an updated draft.
            OutlinedTextField(
                value = draft.awb,
                onValueChange = onAwbChanged,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Cod AWB / identificator") },
                trailingIcon = {
                    SaleScreenScannerButton(
                        context = context,
                        cameraPermissionLauncher = cameraPermissionLauncher,
                        showCameraScanner = showCameraScanner,
                    )
                },
                singleLine = true,
            )
            Spacer(Modifier.height(10.dp))
            // Both buttons use weight(1f), so they split the row width equally; the outlined one
            // calls onUseMockAwb and leaves scanner state alone.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                // Builds a SaleScreenOpenScanner with the same arguments as the trailing icon and
                // invokes it at once, so both camera entry points behave alike.
                Button(
                    onClick = {
                        SaleScreenOpenScanner(
                            context = context,
                            cameraPermissionLauncher = cameraPermissionLauncher,
                            showCameraScanner = showCameraScanner,
                        )()
                    },
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = Ink),
                ) { Text("Scanează camera") }
                OutlinedButton(onUseMockAwb, modifier = Modifier.weight(1f)) { Text("Date test Maxxi") }
            }
            // While the message is null nothing is drawn, not even the spacer; any non-null text,
            // including the success message, is shown in BrandRed.
            cameraStatusMessage.value?.let { message ->
                Spacer(Modifier.height(8.dp))
                Text(message, color = BrandRed, style = MaterialTheme.typography.bodySmall)
            }
        }

        // The scanner dialog is shown on top of the card while the camera is active.
        if (showCameraScanner.value) {
            // Detection updates the AWB, sets the status message, then hides the dialog;
            // dismissing only hides it and keeps the current message.
            AwbCameraScannerDialog(
                onDismiss = { showCameraScanner.value = false },
                onAwbDetected = { scannedAwb ->
                    onAwbChanged(scannedAwb)
                    cameraStatusMessage.value = "AWB detectat cu succes."
                    showCameraScanner.value = false
                },
            )
        }
    }
}
