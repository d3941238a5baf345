/*
 * Drives checkForUpdate and UpdaterActivity under Robolectric. The check compares the installed
 * versionName with the version the server set on ApiClient.INSTANCE returns, and answers in a
 * platform AlertDialog. Accepting the dialog starts UpdaterActivity with the version and
 * application extras. UpdaterActivity downloads the APK into Download/calrato/updates, starts an
 * ACTION_VIEW install intent on a content URI and finishes, or shows an error when the download
 * fails. Each test sets the server address first, because ApiClient.INSTANCE is shared across
 * tests.
 */
package ir.calrato.omidiptv.feature.general.view.pages

import android.app.AlertDialog
import android.content.Intent
import android.os.Environment
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.sun.net.httpserver.HttpServer
import ir.calrato.omidiptv.TestEnv
import ir.calrato.omidiptv.data.iptv.ApiClient
import ir.calrato.omidiptv.feature.general.view.components.checkForUpdate
import ir.calrato.omidiptv.iptv.tv.view.pages.Hotel
import ir.calrato.omidiptv.iptv.tv.view.pages.IptvSettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The answer arrives on a later looper turn, so this waits until a dialog exists before
     * reading its message.
     */
    private fun answer(): String {
        TestEnv.waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
    }

    /**
     * Changes the package info Robolectric keeps, so the version the check reads as installed
     * becomes the given one.
     */
    private fun installedVersion(version: String) {
        shadowOf(TestEnv.context.packageManager)
            .getInternalMutablePackageInfo(TestEnv.context.packageName).versionName = version
    }

    @Test
    fun checkForUpdateOffersTheNewerVersion() {
        Hotel.signedIn()
        val settings = Robolectric.buildActivity(IptvSettingsActivity::class.java).setup().get()
        // The settings screen's button starts the same check the later tests call directly.
        compose.onNodeWithText("Check for update").performClick()
        // The app is 1.8.0; the stand-in publishes 1.10.0.
        assertTrue(answer().contains("Available version: \u200e1.10.0"))
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Running the main looper lets the click's startActivity happen before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(settings).nextStartedActivity
        assertEquals(UpdaterActivity::class.java.name, intent.component!!.className)
        assertEquals("1.10.0", intent.getStringExtra(UpdaterActivity.VERSION))
        assertEquals("OMID_IPTV", intent.getStringExtra(UpdaterActivity.APPLICATION))
    }

    @Test
    fun checkForUpdateSaysThereIsNoneWhenNothingIsNewer() {
        Hotel.signedIn()
        // Installed and published versions are now equal, so nothing is offered.
        installedVersion("1.10.0")
        val settings = Robolectric.buildActivity(IptvSettingsActivity::class.java).setup().get()
        checkForUpdate(settings, "OMID_IPTV", "ANDROID_TV")
        assertEquals("No update is available.", answer())
    }

    @Test
    fun checkForUpdateSaysThereIsNoneWhenTheSameVersionComesBack() {
        // A server that answers the installed version itself as the newer one.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every path returns the same JSON, naming 1.8.0, the installed version, so the check sees
        // an equal version rather than a newer one.
        server.createContext("/") { ex ->
            val body = """{"data":{"version":"1.8.0"}}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            // The check runs here without a signed-in server.
            TestEnv.savedServer(signedIn = false)
            ApiClient.INSTANCE.setServerAddress("http://127.0.0.1:${server.address.port}")
            val settings = Robolectric.buildActivity(IptvSettingsActivity::class.java).setup().get()
            checkForUpdate(settings, "OMID_IPTV", "ANDROID_TV")
            assertEquals("No update is available.", answer())
        } finally {
            // Stopping in finally frees the port even when the assertion fails.
            server.stop(0)
        }
    }

    /**
     * These are the three extras UpdaterActivity reads: application, type and version.
     */
    private fun updaterIntent() = Intent(TestEnv.context, UpdaterActivity::class.java)
        .putExtra(UpdaterActivity.APPLICATION, "OMID_IPTV")
        .putExtra(UpdaterActivity.TYPE, "ANDROID_TV")
        .putExtra(UpdaterActivity.VERSION, "1.10.0")

    // From Android 11 the app writes its own files to the Download folder without the storage
    // permission, which can no longer be granted there: only installing is allowed.
    private fun grantPermissions() {
        // Only the install permission is granted; the download relies on no storage permission.
        shadowOf(TestEnv.context.packageManager).setCanRequestPackageInstalls(true)
    }

    @Test
    fun updaterTellsAFailedDownload() {
        TestEnv.savedServer()
        // Nothing listens on port 1.
        ApiClient.INSTANCE.setServerAddress("http://127.0.0.1:1")
        grantPermissions()
        // The failed download shows as a node whose text contains "Error"; the wait ends once one
        // is found.
        Robolectric.buildActivity(UpdaterActivity::class.java, updaterIntent()).setup()
        TestEnv.waitUntil { compose.onAllNodesWithText("Error", substring = true).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun updaterDownloadsTheApkAndHandsItToTheInstaller() {
        TestEnv.savedServer()
        ApiClient.INSTANCE.setServerAddress(TestEnv.address)
        grantPermissions()
        // As on a device, the public Download folder lies in the external storage.
        ShadowEnvironment.setExternalStorageDirectory(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath()
        )
        val updater = Robolectric.buildActivity(UpdaterActivity::class.java, updaterIntent()).setup().get()
        // The download and file write take time, so this allows up to 30 s for the install intent
        // to appear.
        TestEnv.waitUntil(30000) { shadowOf(updater).peekNextStartedActivity() != null }

        val install = shadowOf(updater).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The URI comes from the app's file provider authority, not a file path.
        assertEquals("ir.calrato.omidiptv.iptv.tv.provider", install.data!!.authority)
        // The read grant lets the installer open the content URI.
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The file is named after the app and the version it holds.
        assertEquals("omidiptv_1.10.0.apk", install.data!!.lastPathSegment)
        val apk = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "calrato/updates/omidiptv_1.10.0.apk"
        ).readBytes()
        // The whole 53248-byte file was written, not just its first chunk.
        assertEquals(53248, apk.size)
        assertTrue(String(apk, 0, 64).startsWith("Stand-in APK of OMID_IPTV ANDROID_TV 1.10.0\n"))
        // The updater finishes itself once it hands off to the installer.
        assertTrue(updater.isFinishing)
        // The screen's last writes came from the download's thread: Compose takes them here, so
        // none is left pending for the next test.
        compose.waitForIdle()
    }
}
