/*
 * Renders the launched MainActivity to a PNG and prints its visible texts, for looking at the app
 * without a device. start builds and resumes the activity and lets the main looper run. It then
 * draws the decor view into a bitmap, finds the Compose root under it with findRoot and collects
 * texts depth-first with texts.
 */
package ro.teldanor.minispvpos

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): launches MainActivity, draws its window into target/screen.png and
 * prints the texts on the screen. Not a test: Surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class StartApp {
    /**
     * Depth-first search for the first view that is a Compose test root; it gives null when none
     * is, and the !! in start then throws.
     */
    private fun findRoot(view: View): ViewRootForTest? = view as? ViewRootForTest
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findRoot(group.getChildAt(it)) } }

    private fun texts(node: SemanticsNode, out: MutableList<String>) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
        // Editable values are bracketed so they can be told from labels in the printed line.
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { out += "[${it.text}]" }
        node.children.forEach { texts(it, out) }
    }

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Running pending main-looper work lets the first composition and layout finish, so the
        // decor has a size and content to draw.
        shadowOf(Looper.getMainLooper()).idle()
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val out = mutableListOf<String>()
        texts(findRoot(decor)!!.semanticsOwner.unmergedRootSemanticsNode, out)
        println("On the screen: ${out.joinToString(" | ")}")
    }
}
