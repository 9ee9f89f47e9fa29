// Stand-in for ML Kit's InputImage: ML Kit's barcode decoder is a native Android library that cannot
// load here, so BarcodeScanning (stubs/com/google/mlkit/vision/barcode) decodes with ZXing. It keeps
// the luminance (Y plane) of a YUV_420_888 frame; frames are taken as upright.
package com.google.mlkit.vision.common

import android.media.Image

class InputImage private constructor(val width: Int, val height: Int, val luminance: ByteArray) {
    companion object {
        @JvmStatic
        fun fromMediaImage(image: Image, rotationDegrees: Int): InputImage {
            val plane = image.planes[0]
            val buffer = plane.buffer
            val luminance = ByteArray(image.width * image.height) { i ->
                buffer.get((i / image.width) * plane.rowStride + (i % image.width) * plane.pixelStride)
            }
            return InputImage(image.width, image.height, luminance)
        }
    }
}
