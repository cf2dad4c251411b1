// The start: runs the app under Robolectric (its host), against the site's stand-in on this machine.
// mvn -q test -Dtest=AppStart  prints the texts of the main screen and saves target/start-screen.png.
package gr.garberel.stub.host

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h860dp")
class AppStart {

    @Test
    fun start() {
        val site = Host.startSite()
        try {
            Host.launch()
            // The splash screen syncs, then opens the main screen.
            val main = Host.follow()
            Host.settle()
            val screen = main.window.decorView
            println("== " + main.javaClass.simpleName)
            Host.texts(screen).forEach { println(it) }
            val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(bitmap))
            val png = File("target/start-screen.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== screen saved to " + png.absolutePath)
        } finally {
            site.shutdown()
        }
    }
}
