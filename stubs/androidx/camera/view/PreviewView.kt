// Stand-in for CameraX's PreviewView: these machines have no camera, so it is a plain dark view
// that shows no preview. Only the members that AwbCameraScanner.kt calls are here.
package androidx.camera.view

import android.content.Context
import android.graphics.Color
import android.widget.FrameLayout
import androidx.camera.core.Preview

class PreviewView(context: Context) : FrameLayout(context) {
    enum class ImplementationMode { COMPATIBLE }

    enum class ScaleType { FILL_CENTER }

    var implementationMode = ImplementationMode.COMPATIBLE
    var scaleType = ScaleType.FILL_CENTER
    val surfaceProvider = object : Preview.SurfaceProvider {}

    init {
        setBackgroundColor(Color.BLACK)
    }
}
