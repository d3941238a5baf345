/*
 * Signs in through the real LoginActivity against the server at TestEnv.address and checks what
 * follows. On success that is a stored token, loaded hotel data and the HomeActivity intent; a
 * rejected or unreachable sign-in shows its error text instead. Each test opens the screen, fills
 * the fields through Compose and polls until the expected intent or message appears.
 */
package ir.calrato.omidiptv.start

import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import ir.calrato.omidiptv.TestEnv
import ir.calrato.omidiptv.data.iptv.ApiClient
import ir.calrato.omidiptv.data.iptv.models.StarterData
import ir.calrato.omidiptv.feature.general.view.pages.LoginActivity
import ir.calrato.omidiptv.iptv.tv.view.pages.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The login job, and the messages a failed sign-in shows. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * An empty rule: it finds the content of the activity that Robolectric builds in open.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun server() {
        TestEnv.savedServer()
        // The splash screen sets the address before it opens the login screen.
        ApiClient.INSTANCE.setServerAddress(TestEnv.address)
    }

    private fun open(): LoginActivity {
        val intent = Intent(TestEnv.context, LoginActivity::class.java)
            .putExtra(LoginActivity.NEXT_ACTIVITY, HomeActivity::class.java.name)
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    private fun signIn(username: String, password: String) {
        // An empty string leaves its field untouched, so the server sees the value missing.
        if (username.isNotEmpty()) compose.onNodeWithText("Username").performTextInput(username)
        if (password.isNotEmpty()) compose.onNodeWithText("Password").performTextInput(password)
        compose.onNode(hasText("Sign in") and hasClickAction()).performClick()
    }

    private fun waitForMessage(text: String) = TestEnv.waitUntil(30000) {
        // substring = true: the message can be part of a longer text node.
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun signInStoresTheTokenLoadsTheHotelAndOpensTheNextActivity() {
        val login = open()
        signIn(TestEnv.USERNAME, TestEnv.PASSWORD)
        // The next activity opens only after the sign-in's network round trip, so it is polled
        // for.
        TestEnv.waitUntil(30000) { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertNotNull(TestEnv.prefs().getString("access_token", null))
        assertEquals("Room 101", StarterData.INSTANCE.user!!.name)
    }

    // A 422 shows each of the server's messages, one a line.
    @Test
    fun rejectedSignInShowsTheServersMessages() {
        open()
        signIn("", "")
        waitForMessage("The username field is required.\nThe password field is required.")
        // A wrong password gives the server's single credentials message.
        signIn(TestEnv.USERNAME, "wrong")
        waitForMessage("These credentials do not match our records.")
    }

    @Test
    fun unreachableServerShowsTheConnectionError() {
        // Overrides the address set in server(); nothing listens on port 1.
        ApiClient.INSTANCE.setServerAddress("http://127.0.0.1:1")
        open()
        signIn(TestEnv.USERNAME, TestEnv.PASSWORD)
        waitForMessage("Could not connect to the server.")
    }
}
