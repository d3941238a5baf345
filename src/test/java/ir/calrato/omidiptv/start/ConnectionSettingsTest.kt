/*
 * Drives the connection settings dialog under Robolectric, reached from a start whose server check
 * failed or from the login screen. The tests edit the address, run automatic and manual discovery,
 * and unlock an address locked by the manager. Each activity is built through open, which records
 * its controller in opened so that close can tear it down, and its Compose content is found
 * through the empty rule. Results are awaited by polling semantics nodes, shared preferences or
 * the next started intent, and only then asserted.
 */
package ir.calrato.omidiptv.start

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.view.KeyEvent
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.pressKey
import ir.calrato.omidiptv.TestEnv
import ir.calrato.omidiptv.data.iptv.ApiClient
import ir.calrato.omidiptv.feature.general.view.pages.LoginActivity
import ir.calrato.omidiptv.iptv.tv.view.pages.HomeActivity
import ir.calrato.omidiptv.iptv.tv.view.pages.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** ConnectionSettingsDialog from the failed start and from the login screen, with discovery. */
@RunWith(RobolectricTestRunner::class)
class ConnectionSettingsTest {
    /**
     * An empty rule launches no activity of its own; it queries whatever Compose content the
     * Robolectric-built activities set up.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter, so TestEnv.prefs() is called again on each use rather than once when the test
     * object is made.
     */
    private val prefs get() = TestEnv.prefs()

    @Before
    fun device() {
        TestEnv.savedServer()
        // A small subnet keeps the scans short.
        TestEnv.loopbackInterfaces("eth0" to "127.0.0.1/30")
    }

    /**
     * JUnit makes a new test instance for each test, so this list holds only the current test's
     * controllers.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    // The activities end while Compose still runs, so their recomposer shuts down rather than
    // outliving the test with work pending, which would keep the next test from getting idle.
    @After
    fun close() {
        opened.forEach { it.pause().stop().destroy() }
        compose.waitForIdle()
    }

    /**
     * setup() takes the activity through create, start and resume, so its Compose content exists
     * when this returns.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().also { opened.add(it) }.get()

    /**
     * fetchSemanticsNodes gives an empty list instead of failing when nothing matches, so it can
     * be polled; the text must match a node's whole text.
     */
    private fun waitForText(text: String) =
        TestEnv.waitUntil(30000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @OptIn(ExperimentalTestApi::class)
    private fun typeKeys(label: String, text: String) {
        val field = compose.onNodeWithText(label)
        // The click focuses the field, so the key events go to it.
        field.performClick()
        field.performKeyInput {
            // Only digits and '.' map to keys: a digit d becomes KEYCODE_0 + d, so '7' gives
            // KEYCODE_7 because the digit codes run in order.
            text.forEach { pressKey(Key(if (it == '.') KeyEvent.KEYCODE_PERIOD else KeyEvent.KEYCODE_0 + (it - '0'))) }
        }
        field.assert(hasText(text))
    }

    private fun openFromLogin() {
        val intent = Intent(TestEnv.context, LoginActivity::class.java)
            .putExtra(LoginActivity.NEXT_ACTIVITY, HomeActivity::class.java.name)
        open(LoginActivity::class.java, intent)
        compose.onNodeWithText("Connection settings", substring = true).performClick()
    }

    // A server that doesn't answer leaves the saved settings; one that does is saved, and the
    // start's retry then goes on.
    @Test
    fun fixingTheAddressAfterAFailedStartLetsTheRetryGoOn() {
        // Nothing listens on port 1, so the splash screen's check fails and its dialog offers the
        // address.
        prefs.edit().putString("server_address", "http://127.0.0.1:1").commit()
        val splash = open(SplashScreenActivity::class.java)
        waitForText("Server address")
        // Narrowed to the clickable node, the one that opens the settings dialog.
        compose.onNode(hasText("Server address") and hasClickAction()).performClick()

        // Port 2 is just as unreachable, so Confirm fails and the stored address must stay at port
        // 1.
        compose.onNodeWithText("http://127.0.0.1:1").performTextReplacement("http://127.0.0.1:2")
        compose.onNodeWithText("Confirm").performClick()
        waitForText("The server does not answer at this address.")
        assertEquals("http://127.0.0.1:1", prefs.getString("server_address", null))

        compose.onNodeWithText("http://127.0.0.1:2").performTextReplacement(TestEnv.address)
        compose.onNodeWithText("Confirm").performClick()
        TestEnv.waitUntil(30000) { prefs.getString("server_address", null) == TestEnv.address }
        // OK on the failure dialog is the start's retry.
        compose.onNodeWithText("OK").performClick()
        // peek leaves the intent in place; nextStartedActivity then takes it for the check.
        TestEnv.waitUntil(30000) { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    // A failed check closed by Cancel leaves the app on the stored server and interface.
    @Test
    fun cancelAfterAFailedCheckSignsInAtTheStoredServer() {
        ApiClient.INSTANCE.setServerAddress(TestEnv.address)
        openFromLogin()
        // Edit unlocks the fields, and eth0 becomes the interface for the check.
        compose.onNodeWithText("Edit").performClick()
        compose.onNodeWithText("eth0").performClick()
        compose.onNodeWithText(TestEnv.address).performTextReplacement("http://127.0.0.1:1")
        compose.onNodeWithText("Confirm").performClick()
        waitForText("The server does not answer at this address.")
        compose.onNodeWithText("Cancel").performClick()
        // The stored interface is System Default: the process is bound to no network.
        assertNull(TestEnv.context.getSystemService(ConnectivityManager::class.java)!!.boundNetworkForProcess)

        compose.onNodeWithText("Username").performTextInput(TestEnv.USERNAME)
        compose.onNodeWithText("Password").performTextInput(TestEnv.PASSWORD)
        compose.onNode(hasText("Sign in") and hasClickAction()).performClick()
        // The token is stored only if the sign-in reached the stored server, not the cancelled
        // one.
        TestEnv.waitUntil(30000) { prefs.getString("access_token", null) != null }
    }

    @Test
    fun automaticDiscoveryFindsTheServerAndFillsTheSettings() {
        // Port 81 is where the scan looks; start does nothing if the server is already up.
        Port81.start()
        openFromLogin()
        compose.onNodeWithText("Server auto-discovery").performClick()
        compose.onNodeWithText("Automatic").performClick()
        waitForText("100%")
        compose.onNodeWithText("Next").performClick()
        waitForText("127.0.0.1:81")
        // A result is listed as host:port; picking it fills the settings dialog.
        compose.onNodeWithText("127.0.0.1:81").performClick()

        compose.onNodeWithText("eth0").assertExists()
        compose.onNodeWithText(Port81.ADDRESS).assertExists()
        compose.onNodeWithText("Confirm").performClick()
        TestEnv.waitUntil(30000) { prefs.getString("server_address", null) == Port81.ADDRESS }
        assertEquals("eth0", prefs.getString("bound_network_interface", null))
    }

    // The two addresses widen to their smallest common subnet, searched on the ticked interface.
    @Test
    fun manualDiscoverySearchesTheGivenRangeOnTheChosenInterface() {
        Port81.start()
        openFromLogin()
        compose.onNodeWithText("Server auto-discovery").performClick()
        compose.onNodeWithText("Manual").performClick()
        // Typed key by key, as with a keyboard: each field keeps all its keys.
        typeKeys("From IP", "127.0.0.1")
        typeKeys("To IP", "127.0.0.2")
        // The field starts with a value, so it is emptied before 81 is typed.
        compose.onNodeWithText("Ports").performTextClearance()
        typeKeys("Ports", "81")
        // Next stays disabled until an interface is ticked, even with both addresses and a port
        // given.
        compose.onNodeWithText("Next").assertIsNotEnabled()
        compose.onNodeWithText("eth0").performClick()
        compose.onNodeWithText("Next").performClick()
        waitForText("100%")
        compose.onNodeWithText("127.0.0.0/30 port 81", substring = true).assertExists()
        compose.onNodeWithText("Next").performClick()
        waitForText("127.0.0.1:81")
    }

    // The address is locked until the manager passphrase (4321 on the stand-in) is given.
    @Test
    fun managerPassphraseUnlocksTheAddress() {
        // Both flags are set before the screen opens, so the dialog starts locked.
        prefs.edit().putBoolean("set_server_address_by_manager", true).putString("manager_passphrase", "4321").commit()
        openFromLogin()
        compose.onNodeWithText(TestEnv.address).assertIsNotEnabled()
        compose.onNodeWithText("Server auto-discovery").assertIsNotEnabled()

        compose.onNode(hasContentDescription("") and hasClickAction()).performClick()
        compose.onNodeWithText("Passphrase").performTextInput("0000")
        // Two dialogs now have a Confirm; the passphrase dialog's is the last one found.
        compose.onAllNodesWithText("Confirm").onLast().performClick()
        // The dialog stays, enabled again once the check is back.
        TestEnv.waitUntil { runCatching { compose.onAllNodesWithText("Confirm").onLast().assertIsEnabled() }.isSuccess }
        assertEquals("The manager passphrase is incorrect.", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText(TestEnv.address).assertIsNotEnabled()

        compose.onNodeWithText("Passphrase").performTextReplacement("4321")
        compose.onAllNodesWithText("Confirm").onLast().performClick()
        // The passphrase dialog is gone once its title text is no longer in the tree.
        TestEnv.waitUntil { compose.onAllNodesWithText("Manager passphrase").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText(TestEnv.address).assertIsEnabled()
    }
}
