/*
 * Signs in through the drawer's login row by feeding the Piano sign-in result back with a token,
 * then checks that the restarted main screen is signed in and that logout reverses it. The profile
 * for the token is registered before the result is delivered. accountIcon reads the resource id
 * that the toolbar's action_newspaper item was drawn from, which tells the two states apart.
 * Drawer state is polled, because the drawer opens and closes by animation.
 */
package gr.garberel.garberel_app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import gr.garberel.garberel_app.activities.common.NavigationActivity
import gr.garberel.stub.host.Host
import io.piano.android.id.PianoId
import io.piano.android.id.models.PianoUserProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Sign-in and sign-out, with the drawer's login and logout rows: signing in stores the token and reloads the screen signed in; logout clears it.
 */
class SignInTest : AppTest() {

    private fun NavigationActivity.accountIcon() =
        shadowOf(findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_newspaper).icon).createdFromResId

    @Test
    fun signingInReloadsTheScreenSignedInAndLogoutClearsIt() {
        PianoId.testProfiles["tok"] = PianoUserProfile("Νίκος", "Γεωργίου", "nikos@example.com", emptyList())
        val main = startMain()
        main.findViewById<View>(R.id.ivLogin).performClick()
        val signIn = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals("io.piano.android.id.SIGN_IN", signIn.action)
        // The result is delivered straight to the screen that asked for it, with the token in
        // PianoId.KEY_TOKEN.
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, Intent().putExtra(PianoId.KEY_TOKEN, "tok"))
        assertEquals("tok", prefs.pianoIdToken)
        // Signing in finishes the current main screen; the restarted one is followed and used from
        // here on.
        assertTrue(main.isFinishing)
        val again = Host.follow() as NavigationActivity
        Host.settle()
        assertEquals(View.GONE, again.findViewById<View>(R.id.ivLogin).visibility)
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.ivLogout).visibility)
        // Only the end of the welcome text is compared, so the greeting before the name can change
        // freely.
        assertTrue(again.findViewById<TextView>(R.id.txtWelcome).text.endsWith(" Νίκε"))
        assertEquals(R.drawable.ic_user_menu_logged, again.accountIcon())
        shadowOf(again).clickMenuItem(R.id.action_newspaper)
        val drawer = again.findViewById<DrawerLayout>(R.id.parent)
        // computeScroll runs on each poll to advance the drawer's slide, since DrawerLayout
        // reports open only once the slide has settled.
        assertTrue(Host.waitUntil { drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.END) })
        again.findViewById<View>(R.id.ivLogout).performClick()
        // Logout leaves an empty token stored, not an absent one.
        assertEquals("", prefs.pianoIdToken)
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.ivLogin).visibility)
        assertEquals(View.GONE, again.findViewById<View>(R.id.ivLogout).visibility)
        assertEquals(R.drawable.ic_user_menu, again.accountIcon())
        assertTrue(Host.waitUntil { drawer.computeScroll(); !drawer.isDrawerOpen(GravityCompat.END) })
    }

    @Test
    fun signedOutTheAccountButtonAsksToSignIn() {
        val main = startMain()
        assertEquals(R.drawable.ic_user_menu, main.accountIcon())
        shadowOf(main).clickMenuItem(R.id.action_newspaper)
        // Signed out, the same menu item starts the sign-in for a result.
        assertEquals("io.piano.android.id.SIGN_IN", shadowOf(main).nextStartedActivityForResult.intent.action)
    }
}
