package ro.teldanor.minispvpos

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

/**
 * Implements Function0<Unit> so an instance can be passed wherever a () -> Unit click handler is
 * expected.
 */
internal class SaleScreenOpenScanner(
    private val context: Context,
    private val cameraPermissionLauncher: ManagedActivityResultLauncher<String, @JvmSuppressWildcards Boolean>,
    private val showCameraScanner: MutableState<@JvmSuppressWildcards Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        openScanner(context, cameraPermissionLauncher, showCameraScanner)
    }
}
