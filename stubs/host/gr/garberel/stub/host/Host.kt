// The host's part of a run under Robolectric, which stands in for the device: launching the app,
// following the screens it starts, waiting as a device would while the app's work finishes, and
// reading what a screen shows. Used by the start and by the tests.
package gr.garberel.stub.host

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import gr.garberel.garberel_app.database.Config
import gr.garberel.garberel_app.network.RetrofitClientInstance
import gr.garberel.stub.site.SiteServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

object Host {

    /**
     * Starts the site's stand-in on this machine and points the app's one setting at it. Picasso's
     * provider, which the app's manifest declares, is created too, as the system does for a
     * declared provider when the app starts.
     */
    fun startSite(): SiteServer {
        val site = SiteServer()
        Config.siteUrl = site.start()
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        return site
    }

    /**
     * Launches the app as a user does: the launcher activity the manifest names.
     */
    fun launch(intentExtras: Intent? = null): Activity {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        intentExtras?.let { intent.putExtras(it) }
        return start(intent)
    }

    /**
     * Creates, starts and resumes the activity an intent names, as the system does.
     */
    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity {
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(activityClass, intent).setup().get()
    }

    /**
     * Starts the latest activity the app asked for (the one on top), once it has asked and the
     * requests in flight (such as the rest of the start's sync) have finished.
     */
    fun follow(): Activity {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var next: Intent? = null
        check(waitUntil { next = app.nextStartedActivity; next != null }) { "no activity was started" }
        settle()
        return start(next!!)
    }

    /**
     * Runs the main thread until the condition holds; false after the timeout.
     */
    fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return true
            Thread.sleep(10)
        }
        return false
    }

    /**
     * Waits until the app has no request in flight and the main thread has handled their results.
     */
    fun settle() {
        val dispatcher = RetrofitClientInstance.okHttpClient.dispatcher
        var quietRounds = 0
        waitUntil { quietRounds = if (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0) quietRounds + 1 else 0; quietRounds > 10 }
    }

    /**
     * The texts a screen shows, in drawing order.
     */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
