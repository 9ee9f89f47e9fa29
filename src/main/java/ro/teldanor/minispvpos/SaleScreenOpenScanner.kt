/*
 * Opens the camera scanner on demand, first asking for the camera permission if it is not yet
 * granted. SaleScreenOpenScanner packs its three inputs into a no-argument function object that
 * fits a () -> Unit callback, and each call runs openScanner with those inputs.
 */
package ro.teldanor.minispvpos

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat

internal class SaleScreenOpenScanner(
    private val context: Context,
    private val cameraPermissionLauncher: ManagedActivityResultLauncher<String, @JvmSuppressWildcards Boolean>,
    private val showCameraScanner: MutableState<@JvmSuppressWildcards Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        openScanner(context, cameraPermissionLauncher, showCameraScanner)
    }
}

/**
 * With the camera permission granted the scanner opens at once; otherwise the permission is asked
 * for, and the launcher's answer decides.
 */
internal fun openScanner(
    context: Context,
    cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    showCameraScanner: MutableState<Boolean>,
) {
    // The permission is checked on every call, so a permission revoked in the system settings
    // leads back to the request.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
        showCameraScanner.value = true
    } else {
        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }
}
