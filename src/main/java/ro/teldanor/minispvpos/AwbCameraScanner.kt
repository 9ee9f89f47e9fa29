/*
 * Opens a full-screen dialog that shows a live back-camera preview and reports an AWB read from a
 * barcode in it. The composable creates one PreviewView and one ML Kit barcode scanner, then waits
 * for the CameraX provider and binds a preview and an image-analysis use case to the caller's
 * lifecycle. Each analysed frame goes through analyzeBarcodeFrame, where decoded values are
 * normalised and checked by RomanianValidators.isValidAwb. Results come back through two pieces of
 * shared Compose state: a status line for the dialog content, and a flag that lets only the first
 * valid AWB reach the caller. Disposing the composable closes the scanner and unbinds the camera.
 */
package ro.teldanor.minispvpos

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

@Composable
fun AwbCameraScannerDialog(
    onDismiss: () -> Unit,
    onAwbDetected: (String) -> Unit
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Remembered per context, so recompositions reuse the same view and the camera effect below,
    // keyed on it, is not torn down and rebound.
    val previewView = remember(context) {
        PreviewView(context).apply {
            implementationMode = PreviewView.ImplementationMode.COMPATIBLE
            scaleType = PreviewView.ScaleType.FILL_CENTER
        }
    }
    val barcodeScanner = remember { BarcodeScanning.getClient(buildAwbScannerOptions()) }
    // Both callbacks are read through updated state, so the long-lived camera callbacks call the
    // latest lambdas without restarting the effects.
    val currentOnDismiss = rememberUpdatedState(onDismiss)
    val currentOnAwbDetected = rememberUpdatedState(onAwbDetected)
    val statusMessage = remember { mutableStateOf("Align the AWB barcode inside the camera frame.") }
    // The analyzer keeps delivering frames after a hit, so this flag is what limits the caller's
    // callback to one call per dialog instance.
    val barcodeHandled = remember { mutableStateOf(false) }

    DisposableEffect(barcodeScanner) {
        onDispose {
            barcodeScanner.close()
        }
    }

    DisposableEffect(previewView, lifecycleOwner, barcodeScanner) {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        // Both locals are shared by the provider listener and onDispose, which run on the main
        // thread.
        var boundCameraProvider: ProcessCameraProvider? = null
        var disposed = false
        cameraProviderFuture.addListener(
            {
                // A dialog closed before the provider was ready binds nothing.
                if (disposed) return@addListener
                // The listener runs only after the future completes, so get() returns without
                // waiting.
                val cameraProvider = cameraProviderFuture.get()
                boundCameraProvider = cameraProvider
                bindAwbCameraUseCases(
                    context = context,
                    previewView = previewView,
                    cameraProvider = cameraProvider,
                    lifecycleOwner = lifecycleOwner,
                    barcodeScanner = barcodeScanner,
                    onStatus = { message -> statusMessage.value = message },
                    onAwbDetected = { awb ->
                        // Report only the first detected AWB
                        if (!barcodeHandled.value) {
                            barcodeHandled.value = true
                            currentOnAwbDetected.value(awb)
                        }
                    }
                )
            },
            ContextCompat.getMainExecutor(context)
        )

        onDispose {
            disposed = true
            // Null when the dialog is disposed before the provider arrived, in which case nothing
            // was bound.
            boundCameraProvider?.unbindAll()
        }
    }

    Dialog(
        onDismissRequest = currentOnDismiss.value,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = Ink
        ) {
            AwbCameraScannerDialogContent(
                previewView = previewView,
                statusMessage = statusMessage,
                currentOnDismiss = currentOnDismiss
            )()
        }
    }
}

/**
 * Restricting detection to these 1D and 2D formats keeps ML Kit from reporting other symbologies.
 */
private fun buildAwbScannerOptions(): BarcodeScannerOptions {
    return BarcodeScannerOptions.Builder()
        .setBarcodeFormats(
            Barcode.FORMAT_CODE_128,
            Barcode.FORMAT_CODE_39,
            Barcode.FORMAT_CODE_93,
            Barcode.FORMAT_CODABAR,
            Barcode.FORMAT_ITF,
            Barcode.FORMAT_QR_CODE,
            Barcode.FORMAT_DATA_MATRIX,
            Barcode.FORMAT_PDF417
        )
        .build()
}

private fun bindAwbCameraUseCases(
    context: Context,
    previewView: PreviewView,
    cameraProvider: ProcessCameraProvider,
    lifecycleOwner: LifecycleOwner,
    barcodeScanner: BarcodeScanner,
    onStatus: (String) -> Unit,
    onAwbDetected: (String) -> Unit
) {
    val preview = Preview.Builder().build().also {
        it.setSurfaceProvider(previewView.surfaceProvider)
    }
    // Frames arriving while a previous one is still open are dropped, because analyzeBarcodeFrame
    // holds each frame until ML Kit finishes with it.
    val imageAnalysis = ImageAnalysis.Builder()
        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
        .build()

    // Using the main executor means onStatus and onAwbDetected update Compose state on the main
    // thread.
    imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(context)) { imageProxy ->
        analyzeBarcodeFrame(
            imageProxy = imageProxy,
            barcodeScanner = barcodeScanner,
            onStatus = onStatus,
            onAwbDetected = onAwbDetected
        )
    }

    // Clears any use cases left on the shared provider, so binding again does not conflict with an
    // earlier binding.
    cameraProvider.unbindAll()
    cameraProvider.bindToLifecycle(
        lifecycleOwner,
        CameraSelector.DEFAULT_BACK_CAMERA,
        preview,
        imageAnalysis
    )
}

@androidx.annotation.OptIn(ExperimentalGetImage::class)
private fun analyzeBarcodeFrame(
    imageProxy: ImageProxy,
    barcodeScanner: BarcodeScanner,
    onStatus: (String) -> Unit,
    onAwbDetected: (String) -> Unit
) {
    // A frame without an image is closed at once, or CameraX would deliver no further frames.
    val mediaImage = imageProxy.image ?: run {
        imageProxy.close()
        return
    }
    val inputImage = InputImage.fromMediaImage(
        mediaImage,
        imageProxy.imageInfo.rotationDegrees
    )

    barcodeScanner.process(inputImage)
        .addOnSuccessListener { barcodes ->
            val scannedAwb = barcodes.asSequence()
                .mapNotNull { barcode -> sanitizeScannedAwb(barcode.rawValue) }
                .firstOrNull()

            if (scannedAwb != null) {
                onStatus("AWB detected: $scannedAwb")
                onAwbDetected(scannedAwb)
            } else if (barcodes.isNotEmpty()) {
                onStatus("Barcode found, but it does not match the AWB format yet.")
            }
        }
        .addOnFailureListener {
            onStatus("Camera scan failed. Hold the device steady or enter the AWB manually.")
        }
        .addOnCompleteListener {
            // Runs after either success or failure, so every frame handed to ML Kit is released
            // exactly once, and only after ML Kit has read it.
            imageProxy.close()
        }
}

/**
 * Example: " ab-12 3/4 " is trimmed to "ab-12 3/4", uppercased to "AB-12 3/4", then filtered to
 * "AB-1234" before validation. isLetterOrDigit also keeps non-ASCII letters and digits.
 */
private fun sanitizeScannedAwb(rawValue: String?): String? {
    val normalized = rawValue
        ?.trim()
        ?.uppercase()
        ?.filter { it.isLetterOrDigit() || it == '-' }
        ?: ""
    return normalized.takeIf(RomanianValidators::isValidAwb)
}
