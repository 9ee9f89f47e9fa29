// Stand-in for ML Kit barcode scanning: its decoder is a native Android library that cannot load
// here, so the frame is decoded with ZXing (com.google.zxing:core), only in the formats asked for,
// and the answer comes as play-services-tasks' real Task.
package com.google.mlkit.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader

class BarcodeScannerOptions private constructor(internal val formats: Set<Int>) {
    class Builder {
        private var formats = emptySet<Int>()

        fun setBarcodeFormats(format: Int, vararg moreFormats: Int): Builder {
            formats = setOf(format) + moreFormats.toSet()
            return this
        }

        fun build() = BarcodeScannerOptions(formats)
    }
}

interface BarcodeScanner {
    fun process(image: InputImage): Task<List<Barcode>>
    fun close()
}

object BarcodeScanning {
    private val zxingFormats = mapOf(
        Barcode.FORMAT_CODE_128 to BarcodeFormat.CODE_128,
        Barcode.FORMAT_CODE_39 to BarcodeFormat.CODE_39,
        Barcode.FORMAT_CODE_93 to BarcodeFormat.CODE_93,
        Barcode.FORMAT_CODABAR to BarcodeFormat.CODABAR,
        Barcode.FORMAT_ITF to BarcodeFormat.ITF,
        Barcode.FORMAT_QR_CODE to BarcodeFormat.QR_CODE,
        Barcode.FORMAT_DATA_MATRIX to BarcodeFormat.DATA_MATRIX,
        Barcode.FORMAT_PDF417 to BarcodeFormat.PDF_417,
    )

    @JvmStatic
    fun getClient(options: BarcodeScannerOptions): BarcodeScanner = object : BarcodeScanner {
        private val hints = mapOf(
            DecodeHintType.POSSIBLE_FORMATS to options.formats.mapNotNull(zxingFormats::get),
            DecodeHintType.TRY_HARDER to true,
        )
        private var closed = false

        // Decoding runs on the calling thread and the returned Task is already complete, unlike ML
        // Kit, where process detects in the background and completes the Task later.
        override fun process(image: InputImage): Task<List<Barcode>> {
            if (closed) return Tasks.forException(IllegalStateException("The barcode scanner is closed."))
            val source = PlanarYUVLuminanceSource(image.luminance, image.width, image.height, 0, 0, image.width, image.height, false)
            val barcodes = try {
                // Each result keeps only its text, while an ML Kit Barcode also carries its format
                // and position.
                GenericMultipleBarcodeReader(MultiFormatReader()).decodeMultiple(BinaryBitmap(HybridBinarizer(source)), hints)
                    .map { Barcode(it.text) }
            } catch (_: NotFoundException) {
                emptyList()
            }
            return Tasks.forResult(barcodes)
        }

        override fun close() {
            closed = true
        }
    }
}
