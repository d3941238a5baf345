/*
 * Tests the home screen after Hotel.signedIn has loaded the app data. It covers the hotel name and
 * room in the header, which menu items appear for the loaded module list, and which activity each
 * item starts. One test drops every network callback home registered, to bring up the
 * connection-failed dialog, and then checks that destroying home removes them. Navigation is
 * checked through the intent Robolectric records as next started; where the target page's content
 * matters, the test builds that activity from the same intent.
 */
package ir.calrato.omidiptv.iptv.tv.view.pages

import android.net.ConnectivityManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import ir.calrato.omidiptv.TestEnv
import ir.calrato.omidiptv.data.iptv.ApiClient
import ir.calrato.omidiptv.data.iptv.models.StarterData
import ir.calrato.omidiptv.feature.demo.view.pages.InvoiceActivity
import ir.calrato.omidiptv.feature.demo.view.pages.PoolActivity
import ir.calrato.omidiptv.feature.demo.view.pages.RestaurantActivity
import ir.calrato.omidiptv.feature.general.view.pages.AboutActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The full menu. menuShowsOnlyActivatedModulesPlusSettingsAndAbout subtracts the expected
     * items from it to get the ones that must be absent.
     */
    private val allItems = listOf("Live TV", "Movies and series", "Invoice", "Restaurant", "Pool", "Settings", "About")

    @Test
    fun showsTheServersHotelAndOpensSettings() {
        Hotel.signedIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        compose.onNodeWithText("Omid Hotel").assertExists()
        compose.onNodeWithText("Room 101").assertExists()
        allItems.forEach { compose.onNodeWithText(it).assertExists() }

        compose.onNodeWithText("Settings").performClick()
        assertEquals(IptvSettingsActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun menuShowsOnlyActivatedModulesPlusSettingsAndAbout() {
        Hotel.signedIn()
        // The module list is overwritten after loading and before home is built, so the menu is
        // drawn from it. These two modules bring in Movies and series and Pool, while Settings and
        // About stay in the menu regardless.
        StarterData.INSTANCE.modules = listOf("mod_vod", "mod_swimming_pool")
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        val shown = listOf("Movies and series", "Pool", "Settings", "About")
        shown.forEach { compose.onNodeWithText(it).assertExists() }
        (allItems - shown).forEach { compose.onNodeWithText(it).assertDoesNotExist() }
    }

    @Test
    fun lostServerShowsConnectionFailedDialog() {
        Hotel.signedIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // The dialog is absent while the server answers, so its later appearance is caused by the
        // network loss.
        compose.onNodeWithText("Server address").assertDoesNotExist()
        // Nothing listens on port 1, so the ping that a lost network triggers fails.
        ApiClient.INSTANCE.setServerAddress("http://127.0.0.1:1")
        val manager = TestEnv.context.getSystemService(ConnectivityManager::class.java)
        // Calls onLost on every callback registered with the ConnectivityManager, as the system
        // would when the network drops.
        shadowOf(manager).networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        TestEnv.waitUntil { compose.onAllNodesWithText("Server address").fetchSemanticsNodes().isNotEmpty() }
        // Home watches the networks only while it lives.
        home.pause().stop().destroy()
        // Lets the destroy finish its work before the list of registered callbacks is read.
        compose.waitForIdle()
        assertTrue(shadowOf(manager).networkCallbacks.isEmpty())
    }

    @Test
    fun aboutShowsTheAppVersion() {
        Hotel.signedIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        compose.onNodeWithText("About").performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, intent.component!!.className)
        Robolectric.buildActivity(AboutActivity::class.java, intent).setup()
        compose.onNodeWithText("Version: 1.8.0").assertExists()
        compose.onNodeWithText("Fanavaran Nemune").assertExists()
    }

    @Test
    fun hotelPagesOpenFromTheMenu() {
        Hotel.signedIn()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val pages = listOf(
            Triple("Invoice", InvoiceActivity::class.java, listOf("Guest:", "28,000,000")),
            Triple("Restaurant", RestaurantActivity::class.java, listOf("Hamburger", "1,450,000 IRR")),
            Triple("Pool", PoolActivity::class.java, listOf()),
        )
        for ((item, page, texts) in pages) {
            compose.onNodeWithText(item).performClick()
            val intent = shadowOf(home).nextStartedActivity
            assertEquals(page.name, intent.component!!.className)
            val controller = Robolectric.buildActivity(page, intent).setup()
            // A page that is not finishing stayed open after create with the data it was given.
            assertFalse(controller.get().isFinishing)
            texts.forEach { compose.onNodeWithText(it).assertExists() }
            // Each page is destroyed before the next click, so its texts are not matched while
            // checking the next page.
            controller.pause().stop().destroy()
        }
    }
}
