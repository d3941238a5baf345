/*
 * Runs the launcher SplashScreenActivity under Robolectric through each branch of its start. These
 * are discovery on a first launch, a signed-in start, a stale token, a forced update and three
 * ways the connection check fails. Each test sets shared preferences, the device's interfaces or
 * the package version before start() builds the activity. It then waits for either the next
 * started intent or the connection-failed dialog, which is found by its Server address text.
 */
package ir.calrato.omidiptv.start

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import ir.calrato.omidiptv.TestEnv
import ir.calrato.omidiptv.data.iptv.models.StarterData
import ir.calrato.omidiptv.feature.general.view.pages.LoginActivity
import ir.calrato.omidiptv.iptv.tv.view.pages.HomeActivity
import ir.calrato.omidiptv.iptv.tv.view.pages.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start job from the launcher activity, and the branches of its connection check. */
@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val prefs get() = TestEnv.prefs()

    @Before
    fun device() {
        TestEnv.loopbackInterfaces("eth0" to "127.0.0.1/30")
    }

    private fun start(): Activity = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()

    /**
     * nextStartedActivity takes the intent off the shadow's list, so this returns the first
     * activity the start opened, and a second call cannot see it again.
     */
    private fun opened(splash: Activity): Intent {
        var next: Intent? = null
        // Compose's idling runs the frames that bring up the onboarding dialog.
        TestEnv.waitUntil(30000) {
            compose.waitForIdle()
            next = shadowOf(splash).nextStartedActivity
            next != null
        }
        return next!!
    }

    private fun waitForText(text: String) =
        TestEnv.waitUntil(30000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun firstLaunchFindsTheServerOnTheSubnetSavesItAndOpensLogin() {
        Port81.start()
        val next = opened(start())
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertEquals(HomeActivity::class.java.name, next.getStringExtra(LoginActivity.NEXT_ACTIVITY))
        // The scan found the server: the address and the interface it came through are both saved,
        // and first_launch_passed is set.
        assertEquals(Port81.ADDRESS, prefs.getString("server_address", null))
        assertEquals("eth0", prefs.getString("bound_network_interface", null))
        assertTrue(prefs.getBoolean("first_launch_passed", false))
    }

    @Test
    fun firstLaunchWithNoServerFoundShowsConnectionFailed() {
        TestEnv.loopbackInterfaces("eth0" to "127.0.0.8/30")
        start()
        waitForText("Server address")
        assertFalse(prefs.getBoolean("first_launch_passed", false))
    }

    @Test
    fun signedInStartLoadsTheHotelAndOpensHome() {
        TestEnv.savedServer(signedIn = true)
        assertEquals(HomeActivity::class.java.name, opened(start()).component!!.className)
        assertEquals("Room 101", StarterData.INSTANCE.user!!.name)
    }

    @Test
    fun rejectedTokenIsDroppedAndLoginOpens() {
        TestEnv.savedServer()
        // The server rejects this token; the start must clear it before opening login.
        prefs.edit().putString("access_token", "stale").commit()
        assertEquals(LoginActivity::class.java.name, opened(start()).component!!.className)
        assertNull(prefs.getString("access_token", null))
    }

    @Test
    fun forcedUpdateStopsTheStartWithItsDialog() {
        TestEnv.savedServer()
        // 1.7.0 on the stand-in is a forced update for anything older.
        shadowOf(TestEnv.context.packageManager)
            .getInternalMutablePackageInfo(TestEnv.context.packageName).versionName = "1.6.0"
        val splash = start()
        waitForText("New version available")
        // The update dialog holds the start, so no activity is opened.
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun noSavedServerShowsConnectionFailed() {
        // Past the first launch with no address stored, the start skips discovery and goes
        // straight to the failure dialog.
        prefs.edit().putBoolean("first_launch_passed", true).commit()
        start()
        waitForText("Server address")
    }

    @Test
    fun unknownSavedInterfaceShowsConnectionFailed() {
        TestEnv.savedServer()
        // An interface that is not among the device's interfaces fails the check.
        prefs.edit().putString("bound_network_interface", "wlan9").commit()
        val splash = start()
        waitForText("Server address")
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun failedPingShowsConnectionFailedAndRetryGoesOn() {
        TestEnv.savedServer()
        // Nothing listens on port 1.
        prefs.edit().putString("server_address", "http://127.0.0.1:1").commit()
        val splash = start()
        waitForText("Server address")
        // The retry reads the address from preferences again, so fixing it here lets OK go on to
        // login.
        prefs.edit().putString("server_address", TestEnv.address).commit()
        compose.onNodeWithText("OK").performClick()
        assertEquals(LoginActivity::class.java.name, opened(splash).component!!.className)
    }
}
