/*
 * Tests the settings screen of a signed-in guest. Choosing a language writes the preference,
 * finishes settings and starts home, which lays out right to left for Persian. Items guarded by
 * the manager passphrase are tested too: a wrong passphrase shows a toast and keeps the access
 * token, while the right one, or no check when the settings turn it off, removes the token and
 * starts login with home as the next activity. Changing the server address or the network
 * interface writes its preference and starts the splash screen. Passphrases go in through the
 * dialog's text field and its Confirm button.
 */
package ir.calrato.omidiptv.iptv.tv.view.pages

import android.view.View
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performScrollTo
import com.ibm.icu.text.SimpleDateFormat
import com.ibm.icu.util.ULocale
import ir.calrato.omidiptv.TestEnv
import ir.calrato.omidiptv.feature.general.view.pages.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class IptvSettingsActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The saved server and loaded app data must exist before the screen is built, because it reads
     * them.
     */
    private fun openSettings(): IptvSettingsActivity {
        Hotel.signedIn()
        return Robolectric.buildActivity(IptvSettingsActivity::class.java).setup().get()
    }

    private fun enterPassphrase(passphrase: String) {
        // Replacement rather than input clears a previous attempt, so a second passphrase is not
        // appended to the first.
        compose.onNode(hasSetTextAction()).performTextReplacement(passphrase)
        compose.onNodeWithText("Confirm").performClick()
    }

    @Test
    fun languageRestartsHomeInTheChosenLanguage() {
        val settings = openSettings()
        compose.onNodeWithText("Language").performClick()
        compose.onNodeWithText("فارسی").performClick()
        // The choice is saved under "language" as "fa".
        assertEquals("fa", TestEnv.prefs().getString("language", null))
        // Settings finishes itself and starts home, so the next lines build home from that intent.
        assertTrue(settings.isFinishing)

        val intent = shadowOf(settings).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, intent.component!!.className)
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        assertEquals(View.LAYOUT_DIRECTION_RTL, home.window.decorView.layoutDirection)
        // The header's day name, in Persian once the clock has ticked.
        val day = SimpleDateFormat("EEEE", ULocale("fa")).format(Date())
        TestEnv.waitUntil { compose.onAllNodes(hasText(day)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun languageSwitchesTheLabelsToPersianAndBack() {
        Hotel.signedIn()
        // The second pass finds the Language item only by its Persian label; each screen is
        // closed so that the English one read at the end is the last screen's.
        for ((label, choice) in listOf("Language" to "فارسی", "زبان" to "English")) {
            // A fresh screen is built for each pass, since choosing a language finishes the one in
            // use.
            val settings = Robolectric.buildActivity(IptvSettingsActivity::class.java).setup()
            compose.onNodeWithText(label).performClick()
            compose.onNodeWithText(choice).performClick()
            settings.pause().stop().destroy()
        }
        // After switching back to English, a new screen shows the English label again.
        Robolectric.buildActivity(IptvSettingsActivity::class.java).setup()
        compose.onNodeWithText("Language").assertExists()
    }

    @Test
    fun signOutBehindPassphraseNeedsTheRightOne() {
        // The stand-in's settings ask for the manager passphrase (4321) to sign out.
        val settings = openSettings()
        compose.onNodeWithText("Sign out").performScrollTo().performClick()
        enterPassphrase("0000")
        TestEnv.waitUntil { ShadowToast.getTextOfLatestToast() == "The manager passphrase is incorrect." }
        // A wrong passphrase leaves the guest signed in and starts nothing.
        assertNotNull(TestEnv.prefs().getString("access_token", null))
        assertNull(shadowOf(settings).peekNextStartedActivity())

        enterPassphrase("4321")
        // The right passphrase is checked before sign-out, so the test waits for the started
        // activity instead of reading it at once.
        TestEnv.waitUntil { shadowOf(settings).peekNextStartedActivity() != null }
        assertNull(TestEnv.prefs().getString("access_token", null))
        val intent = shadowOf(settings).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        // Login is told to open home once the guest signs in again.
        assertEquals(HomeActivity::class.java.name, intent.getStringExtra(LoginActivity.NEXT_ACTIVITY))
    }

    @Test
    fun signOutWithoutPassphraseWhenNotAsked() {
        val settings = openSettings()
        // The preference is changed after the screen is built, yet the next click signs out with
        // no dialog, so the setting is read when the item is clicked.
        TestEnv.prefs().edit().putBoolean("sign_out_by_manager", false).commit()
        compose.onNodeWithText("Sign out").performScrollTo().performClick()
        // Without a passphrase step, the token is already removed when the click returns.
        assertNull(TestEnv.prefs().getString("access_token", null))
        assertEquals(LoginActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
    }

    @Test
    fun serverAddressIsBehindThePassphrase() {
        val settings = openSettings()
        compose.onNodeWithText("Server address").performClick()
        enterPassphrase("4321")
        // The check runs off the main thread; the address screen opens once it is back.
        TestEnv.waitUntil { compose.onAllNodesWithText("Settings > Server address").fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction()).performTextReplacement("http://127.0.0.1:9")
        // The keyboard action submits the address, and it is saved exactly as typed.
        compose.onNode(hasSetTextAction()).performImeAction()
        assertEquals("http://127.0.0.1:9", TestEnv.prefs().getString("server_address", null))
        // A new server address restarts the app flow from the splash screen.
        assertEquals(SplashScreenActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
    }

    @Test
    fun networkInterfaceOpensAtOnceWhenNotAsked() {
        // The stand-in does not ask the passphrase for the network interface.
        TestEnv.loopbackInterfaces("eth0" to "127.0.0.1/24")
        val settings = openSettings()
        compose.onNodeWithText("Network interface").performClick()
        // The passphrase dialog's title is absent, so the list opened directly.
        compose.onNodeWithText("Manager passphrase").assertDoesNotExist()
        compose.onNodeWithText("eth0").performClick()
        assertEquals("eth0", TestEnv.prefs().getString("bound_network_interface", null))
        // As with the server address, a new interface restarts from the splash screen.
        assertEquals(SplashScreenActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
    }
}
