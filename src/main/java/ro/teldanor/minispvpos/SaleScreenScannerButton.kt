/*
 * Shows a camera icon button for scanning an AWB. Each tap runs SaleScreenOpenScanner, which
 * either opens the scanner by setting showCameraScanner or asks for the camera permission through
 * the given launcher.
 */
package ro.teldanor.minispvpos

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun SaleScreenScannerButton(
    context: Context,
    cameraPermissionLauncher: ManagedActivityResultLauncher<String, @JvmSuppressWildcards Boolean>,
    showCameraScanner: MutableState<@JvmSuppressWildcards Boolean>,
) {
    // The permission is read when the button is tapped, not when it is composed.
    IconButton(
        onClick = SaleScreenOpenScanner(context, cameraPermissionLauncher, showCameraScanner),
    ) {
        Icon(Icons.Outlined.PhotoCamera, contentDescription = "Scanează AWB cu camera")
    }
}
