/*
 * Drives the CustomChannels screen through Compose semantics. Dialog fields are found by position
 * among the enabled text fields, submits press the last node with the button's label, and
 * validation messages come in platform AlertDialogs read through ShadowAlertDialog. After each
 * change, the repositories are read directly to check what was stored. IptvPlayer is then started
 * with a group title and channel id to show the stored items among its groups and playing. A
 * rejected submit leaves the dialog open, so later type calls fill the same fields and the steps
 * must run in order.
 */
package ir.calrato.omidiptv.feature.iptv.view.pages

import android.app.AlertDialog
import android.content.Intent
import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import ir.calrato.omidiptv.TestEnv
import ir.calrato.omidiptv.data.iptv.repository.IptvCustomChannelsRepository
import ir.calrato.omidiptv.data.iptv.repository.IptvM3uPlaylistRepository
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

/**
 * CustomChannels: custom channels and M3U playlists added, edited and deleted, kept in the
 * preferences and shown among the player's groups.
 */
@RunWith(RobolectricTestRunner::class)
class CustomChannelsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /** The dialog's enabled text fields, in order. */
    private fun field(index: Int): SemanticsNodeInteraction =
        compose.onAllNodes(hasSetTextAction() and isEnabled())[index]

    /**
     * Reads the text the field actually holds, so input the field filtered out can be seen.
     */
    private fun text(index: Int) =
        field(index).fetchSemanticsNode().config[SemanticsProperties.EditableText].text

    private fun type(index: Int, text: String) {
        // Clearing first makes each call replace the text; performTextInput alone would append to
        // it.
        field(index).performTextClearance()
        field(index).performTextInput(text)
    }

    /** Submits the open dialog: its confirm button comes after the screen's own buttons. */
    private fun submit(label: String) = compose.onAllNodesWithText(label).onLast().performClick()

    /** The message of the platform dialog the submit or delete opened, which is then dismissed. */
    private fun alert(): String {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val message = shadowOf(dialog).message.toString()
        // Closing the alert leaves the form dialog open for the next attempt.
        dialog.dismiss()
        return message
    }

    private fun confirmDelete(index: Int): String {
        // The index picks which row's Delete is pressed, in list order.
        compose.onAllNodesWithText("Delete")[index].performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val message = shadowOf(dialog).message.toString()
        // Confirms, then waits for idle so the list has recomposed before the caller checks it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        compose.waitForIdle()
        return message
    }

    /**
     * Starts the player on a group title and channel id, and returns only once that channel is
     * current and its media is set, so callers read a settled player.
     */
    private fun startPlayer(group: String, channelId: Long): ActivityController<IptvPlayer> {
        val intent = Intent(TestEnv.context, IptvPlayer::class.java)
            .putExtra(IptvPlayer.GROUP_TITLE, group)
            .putExtra(IptvPlayer.CHANNEL_ID, channelId)
            .putExtra(IptvPlayer.STANDALONE, true)
        val controller = Robolectric.buildActivity(IptvPlayer::class.java, intent).setup()
        // The channel is chosen asynchronously, so the wait polls until the requested id is the
        // current one.
        TestEnv.waitUntil { controller.get().channel.value.id == channelId }
        // The media is attached after the channel is chosen, so it has its own wait.
        TestEnv.waitUntil { controller.get().mMediaPlayer!!.media != null }
        return controller
    }

    @Test
    fun customChannelsAreCheckedKeptEditedAndDeleted() {
        val controller = Robolectric.buildActivity(CustomChannels::class.java).setup()
        compose.onNodeWithText("No custom channel yet").assertExists()

        compose.onNodeWithText("Add").performClick()
        compose.onNodeWithText("Add Custom channel").assertExists()
        submit("Add")
        // All three missing values come in one message, in field order, joined by CRLF.
        assertEquals("Channel title is required.\r\nURL is required.\r\nChannel number is required.", alert())

        type(0, "Lobby")
        type(1, "${TestEnv.address}/media/lobby-camera.ts")
        // The number field takes digits only.
        type(2, "12a")
        // "12a" is rejected as a whole: the field keeps neither the letter nor "12".
        assertEquals("", text(2))
        type(2, "5")
        submit("Add")
        // 5 is below the lowest allowed number, 100000.
        assertEquals("Channel number must be between 100000 and 199999.", alert())
        // Too large for a number, it is out of the range too.
        type(2, "99999999999")
        submit("Add")
        // Eleven nines is rejected with the same range message.
        assertEquals("Channel number must be between 100000 and 199999.", alert())
        type(2, "100001")
        submit("Add")
        compose.onNodeWithText("Lobby").assertExists()

        compose.onNodeWithText("Add").performClick()
        type(0, "Pool")
        type(1, "${TestEnv.address}/media/pool.ts")
        type(2, "100001")
        submit("Add")
        // 100001 already belongs to Lobby, so a second channel may not take it.
        assertEquals("Channel number is already taken.", alert())
        type(2, "100002")
        submit("Add")

        // Edit keeps the id and number check: the channel may keep its own number.
        compose.onAllNodesWithText("Edit").onFirst().performClick()
        // The dialog opens filled with the first channel's values.
        compose.onNodeWithText("Edit Custom channel").assertExists()
        assertEquals("Lobby", text(0))
        type(0, "Lobby camera")
        submit("Edit")
        val stored = IptvCustomChannelsRepository(TestEnv.context).getCustomChannels()
        // Ids are negative and follow the order added, -1 for Lobby and -2 for Pool. The edit kept
        // Lobby's id and its number 100001.
        assertEquals(listOf(-1L to "Lobby camera", -2L to "Pool"), stored.map { it.id to it.title })
        assertEquals(listOf(100001, 100002), stored.map { it.number })

        // Index 1 is the second row, Pool.
        assertEquals("Delete this custom channel?", confirmDelete(1))
        compose.onNodeWithText("Pool").assertDoesNotExist()
        // The screen is ended before the player starts.
        controller.pause().stop().destroy()

        // Among the server's channels too, the custom channel's id finds it alone.
        TestEnv.savedServer(signedIn = true)
        // -1 is the custom channel's id.
        val player = startPlayer("All channels", -1)
        // The player's groups are keyed by display title, such as "Custom channels".
        assertEquals(listOf("Lobby camera"), player.get().allGroupedChannels["Custom channels"]!!.map { it.title })
        assertEquals("${TestEnv.address}/media/lobby-camera.ts", player.get().mMediaPlayer!!.media!!.uri.toString())
        // The info key opens the menu that holds "Add to bookmarks".
        player.get().onKeyDown(KeyEvent.KEYCODE_INFO, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_INFO))
        compose.onNodeWithText("Add to bookmarks").performClick()
        // Bookmarking the custom channel by its negative id lists it under Bookmarks.
        assertEquals(listOf("Lobby camera"), player.get().allGroupedChannels["Bookmarks"]!!.map { it.title })
        player.pause().stop().destroy()
    }

    @Test
    fun playlistsOfBothTypesAreKeptEditedAndDeleted() {
        TestEnv.savedServer()
        val controller = Robolectric.buildActivity(CustomChannels::class.java).setup()
        compose.onNodeWithText("No playlist yet").assertExists()

        compose.onNodeWithText("Add M3U playlist").performClick()
        // The type picker starts on the normal type; onFirst is used since the label can appear on
        // more than one node.
        compose.onAllNodesWithText("Normal m3u(8) Playlist").onFirst().assertExists()
        submit("Add")
        // The normal form requires only a title and an address; credentials are not asked for.
        assertEquals("Channel title is required.\r\nAddress or IP is required.", alert())
        type(0, "Hotel list")
        type(1, "${TestEnv.address}/playlists/hotel.m3u")
        submit("Add")
        compose.onNodeWithText("Hotel list").assertExists()
        // The stored type is the string "normal".
        assertEquals("normal", IptvM3uPlaylistRepository(TestEnv.context).playlists.single().type)

        // Edited into a Lemco device, which also needs the device's credentials.
        compose.onNodeWithText("Edit").performClick()
        assertEquals("Hotel list", text(0))
        // "…" opens the type choice.
        compose.onNodeWithText("…").performClick()
        compose.onNodeWithText("Lemco Device").performClick()
        type(0, "Lobby device")
        // A Lemco device takes a bare host, so the scheme is stripped.
        type(1, TestEnv.address.removePrefix("http://"))
        submit("Edit")
        // The Lemco type adds two required fields, username and password.
        assertEquals("Username is required.\r\nPassword is required.", alert())
        type(2, "lemco")
        type(3, "lemco123")
        submit("Edit")
        val playlist = IptvM3uPlaylistRepository(TestEnv.context).playlists.single()
        // The edit keeps playlist id 1 while changing the title, type and username.
        assertEquals(listOf(1L, "Lobby device", "lemco-device", "lemco"),
            listOf(playlist.id, playlist.title, playlist.type, playlist.username))
        controller.pause().stop().destroy()

        // The player's group of that playlist holds the device's channels, ids from 1 * 100000.
        val started = startPlayer("Lobby device", 100000)
        val player = started.get()
        // The group is named after the playlist title and lists the device's channels in its
        // order.
        assertEquals(listOf("Lemco Channel 1", "Lemco Channel 2", "Lemco Local"),
            player.allGroupedChannels["Lobby device"]!!.map { it.title })
        // Channel 100000 is the first one, so its stream plays.
        assertEquals("${TestEnv.address}/media/lemco-1.ts", player.mMediaPlayer!!.media!!.uri.toString())
        // Another channel of the playlist picked from the channel menu plays, though none has a number.
        player.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        // Listed under "All channels" too; the last is the one under the playlist.
        compose.onAllNodesWithText("Lemco Channel 2").onLast().performClick()
        // Switching channels sets the new media asynchronously, so the check polls the URI.
        TestEnv.waitUntil { player.mMediaPlayer!!.media!!.uri.toString() == "${TestEnv.address}/media/lemco-2.ts" }
        started.pause().stop().destroy()

        val again = Robolectric.buildActivity(CustomChannels::class.java).setup()
        // Index 0 is the only row's Delete.
        assertEquals("Delete this playlist?", confirmDelete(0))
        compose.onNodeWithText("No playlist yet").assertExists()
        // The repository is empty too, so the playlist is removed from storage, not only from the
        // list.
        assertEquals(0, IptvM3uPlaylistRepository(TestEnv.context).size())
        again.pause().stop().destroy()
    }
}
