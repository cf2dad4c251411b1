package gr.garberel.garberel_app

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import gr.garberel.garberel_app.activities.common.NavigationActivity
import gr.garberel.garberel_app.database.InMemory
import gr.garberel.garberel_app.database.Preference
import gr.garberel.stub.host.Host
import gr.garberel.stub.site.SiteServer
import io.piano.android.composer.Composer
import io.piano.android.cxense.CxenseSdk
import io.piano.android.id.PianoId
import io.piano.android.id.models.PianoUserProfile
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Each test runs the app under Robolectric against the site's stand-in on this machine. Objects
 * outlive a test in Robolectric's sandbox, so their state is reset first.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h860dp")
abstract class AppTest {

    lateinit var site: SiteServer

    val app get() = RuntimeEnvironment.getApplication()

    val prefs get() = Preference(app)

    @Before
    fun startSite() {
        InMemory.bookmarks.clear()
        InMemory.setCategoryList(ArrayList())
        InMemory.setUsers(emptyList())
        InMemory.loadTag(app)
        PianoId.testProfiles.clear()
        Composer.getInstance().testEvents.clear()
        CxenseSdk.getInstance().testItems = null
        ConsentInformation.getInstance(app).consentStatus = ConsentStatus.UNKNOWN
        ConsentForm.shown = null
        site = Host.startSite()
    }

    @After
    fun stopSite() {
        site.shutdown()
    }

    /**
     * The main screen, reached from the launcher as a user does.
     */
    fun startMain(): NavigationActivity {
        Host.launch()
        return (Host.follow() as NavigationActivity).also { Host.settle() }
    }

    /**
     * Signs in as the site would: a profile for the token, and the token stored.
     */
    fun signIn(token: String = "token-1", firstName: String = "Νίκος") {
        PianoId.testProfiles[token] = PianoUserProfile(firstName, "Γεωργίου", "nikos@example.com", emptyList())
        prefs.pianoIdToken = token
    }

    /**
     * The intent of the next activity the app started, or null.
     */
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * The row at a position of a list, laid out as on screen.
     */
    fun Activity.row(listId: Int, position: Int): View = findViewById<RecyclerView>(listId).row(position)

    fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 20000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }
}
