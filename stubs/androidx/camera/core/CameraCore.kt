// Stand-in for CameraX's core use cases (androidx.camera.core): these machines have no camera, so
// ProcessCameraProvider (stubs/androidx/camera/lifecycle) serves frames from a picture file. Only the
// members that AwbCameraScanner.kt calls are here.
package androidx.camera.core

import android.graphics.ImageFormat
import android.media.Image
import java.nio.ByteBuffer
import java.util.concurrent.Executor

@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalGetImage

class CameraSelector private constructor() {
    companion object {
        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector()
    }
}

abstract class UseCase

/** The stand-in draws no preview: the surface provider is accepted and left unused. */
class Preview private constructor() : UseCase() {
    interface SurfaceProvider

    fun setSurfaceProvider(surfaceProvider: SurfaceProvider?) = Unit

    class Builder {
        fun build() = Preview()
    }
}

/** Frames reach the analyzer one at a time: the next one only after the last one is closed. */
class ImageAnalysis private constructor() : UseCase() {
    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    @Volatile
    internal var analyzer: Pair<Executor, Analyzer>? = null

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.analyzer = executor to analyzer
    }

    class Builder {
        fun setBackpressureStrategy(strategy: Int): Builder = this

        fun build() = ImageAnalysis()
    }

    companion object {
        const val STRATEGY_KEEP_ONLY_LATEST = 0
    }
}

interface ImageInfo {
    val rotationDegrees: Int
}

interface ImageProxy {
    val image: Image?
    val imageInfo: ImageInfo
    fun close()
}

/** A grey picture as a YUV_420_888 frame: the luminance in the Y plane, neutral chroma. */
internal class GreyFrame(private val width: Int, private val height: Int, private val luminance: ByteArray) : Image() {
    private val chroma = ByteArray(((width + 1) / 2) * ((height + 1) / 2)) { 128.toByte() }

    private class BufferPlane(private val bytes: ByteArray, private val rowStride: Int) : Plane() {
        override fun getRowStride() = rowStride
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes).asReadOnlyBuffer()
    }

    override fun getFormat() = ImageFormat.YUV_420_888
    override fun getWidth() = width
    override fun getHeight() = height
    override fun getTimestamp() = 0L
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    override fun getPlanes(): Array<Plane> =
        arrayOf(BufferPlane(luminance, width), BufferPlane(chroma, (width + 1) / 2), BufferPlane(chroma, (width + 1) / 2))
    override fun close() = Unit
}
