// Stand-in for ML Kit's Barcode: a decoded barcode's text and the format flags that
// BarcodeScannerOptions takes (stubs/com/google/mlkit/vision/barcode decodes with ZXing).
package com.google.mlkit.vision.barcode.common

class Barcode(val rawValue: String?) {
    companion object {
        const val FORMAT_CODE_128 = 1
        const val FORMAT_CODE_39 = 2
        const val FORMAT_CODE_93 = 4
        const val FORMAT_CODABAR = 8
        const val FORMAT_ITF = 16
        const val FORMAT_QR_CODE = 32
        const val FORMAT_DATA_MATRIX = 64
        const val FORMAT_PDF417 = 128
    }
}
