package ro.teldanor.minispvpos

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The AWB scan through AwbCameraScanner.kt and the camera and decoder stand-ins (stubs/). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h3000dp")
class CameraScanTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun logIn() = rule.login()

    @After
    fun clearPicture() {
        System.clearProperty(ProcessCameraProvider.PICTURE_PROPERTY)
    }

    private fun pointCameraAt(awb: String) {
        val matrix = MultiFormatWriter().encode(awb, BarcodeFormat.CODE_128, 600, 200)
        val picture = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) {
            picture.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        }
        val file = File.createTempFile("awb", ".png").apply { deleteOnExit() }
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        System.setProperty(ProcessCameraProvider.PICTURE_PROPERTY, file.path)
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.CAMERA)
    }

    private fun cameraThreads() = Thread.getAllStackTraces().keys.filter { it.name == "camera-stand-in" }.toSet()

    @Test
    fun grantedCameraScansTheAwbIntoTheField() {
        pointCameraAt("ECX-24031001")

        rule.onNodeWithText("Scanează camera").performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("AWB detectat cu succes.")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasText("ECX-24031001")).assertExists()
        rule.onNodeWithText("Scanning payment barcode").assertDoesNotExist()
    }

    @Test
    fun cancelBeforeTheCameraIsReadyLeavesItClosed() {
        pointCameraAt("ECX-24031001")
        val earlier = cameraThreads()
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("Scanează camera").performClick()
        rule.mainClock.advanceTimeByFrame() // the dialog opens before the camera provider is ready
        ShadowDialog.getLatestDialog().onBackPressed()
        Snapshot.sendApplyNotifications()
        rule.mainClock.advanceTimeByFrame()
        rule.mainClock.autoAdvance = true
        rule.waitForIdle()

        assertTrue((cameraThreads() - earlier).none { it.isAlive })
    }

    @Test
    fun refusedCameraShowsTheStatusAndNoScanner() {
        rule.onNodeWithText("Scanează camera").performClick()
        val request = shadowOf(rule.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        rule.waitForIdle()

        rule.onNodeWithText("Accesul la cameră a fost refuzat. Introdu AWB-ul manual.").assertExists()
        rule.onNodeWithText("Scanning payment barcode").assertDoesNotExist()
    }
}
