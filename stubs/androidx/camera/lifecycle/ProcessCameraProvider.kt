// Stand-in for CameraX's ProcessCameraProvider: these machines have no camera. Once bound, it reads
// the picture file named by the system property minispvpos.camera.picture and hands it, as grey
// frames, to each bound ImageAnalysis on its analyzer's executor; with no picture set it hands none.
package androidx.camera.lifecycle

import android.content.Context
import android.graphics.BitmapFactory
import androidx.camera.core.CameraSelector
import androidx.camera.core.GreyFrame
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.UseCase
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import java.io.File
import java.util.concurrent.Semaphore

class ProcessCameraProvider private constructor() {
    private val cameras = mutableListOf<FrameSource>()

    /**
     * lifecycleOwner and cameraSelector are ignored and nothing is returned here, unlike CameraX,
     * whose bindToLifecycle binds the use cases to that owner and camera and returns a Camera.
     */
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase) {
        val picture = System.getProperty(PICTURE_PROPERTY)?.takeIf { it.isNotBlank() } ?: return
        val bitmap = File(picture).takeIf { it.isFile }?.inputStream()?.use(BitmapFactory::decodeStream) ?: return
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val luminance = ByteArray(pixels.size) { i ->
            val p = pixels[i]
            (((p shr 16 and 0xFF) * 299 + (p shr 8 and 0xFF) * 587 + (p and 0xFF) * 114) / 1000).toByte()
        }
        useCases.filterIsInstance<ImageAnalysis>().forEach { analysis ->
            cameras += FrameSource(analysis, bitmap.width, bitmap.height, luminance).apply { start() }
        }
    }

    fun unbindAll() {
        cameras.forEach { it.stopped = true; it.interrupt() }
        cameras.clear()
    }

    private class FrameSource(
        private val analysis: ImageAnalysis,
        private val width: Int,
        private val height: Int,
        private val luminance: ByteArray,
    ) : Thread("camera-stand-in") {
        @Volatile
        var stopped = false
        private val frameClosed = Semaphore(1)

        init {
            isDaemon = true
        }

        override fun run() {
            try {
                while (!stopped) {
                    frameClosed.acquire()
                    sleep(FRAME_INTERVAL_MS)
                    val (executor, analyzer) = analysis.analyzer ?: run {
                        frameClosed.release()
                        continue
                    }
                    executor.execute {
                        if (stopped) frameClosed.release() else analyzer.analyze(Frame())
                    }
                }
            } catch (_: InterruptedException) {
            }
        }

        private inner class Frame : ImageProxy {
            override val image = GreyFrame(width, height, luminance)
            override val imageInfo = object : ImageInfo {
                override val rotationDegrees = 0
            }

            override fun close() = frameClosed.release()
        }
    }

    companion object {
        const val PICTURE_PROPERTY = "minispvpos.camera.picture"
        private const val FRAME_INTERVAL_MS = 100L

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
            Futures.immediateFuture(ProcessCameraProvider())
    }
}
