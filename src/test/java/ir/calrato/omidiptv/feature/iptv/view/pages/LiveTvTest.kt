package ir.calrato.omidiptv.feature.iptv.view.pages

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import ir.calrato.omidiptv.TestEnv
import ir.calrato.omidiptv.data.iptv.repository.IptvBookmarksRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The live TV browser and player against the server stand-in and the LibVLC stand-in. */
@RunWith(RobolectricTestRunner::class)
class LiveTvTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val started = mutableListOf<ActivityController<*>>()

    /**
     * The player's timers run on their own scopes; a composition left alive would take their state
     * writes as pending work that keeps Compose busy in the next test.
     */
    @After
    fun destroyActivities() {
        started.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun startPlayer(group: String, channelId: Long, standalone: Boolean = false): ActivityController<IptvPlayer> {
        val intent = Intent(TestEnv.context, IptvPlayer::class.java)
            .putExtra(IptvPlayer.GROUP_TITLE, group)
            .putExtra(IptvPlayer.CHANNEL_ID, channelId)
            .putExtra(IptvPlayer.STANDALONE, standalone)
        val controller = Robolectric.buildActivity(IptvPlayer::class.java, intent).setup()
        started.add(controller)
        TestEnv.waitUntil { controller.get().channel.value.id == channelId }
        return controller
    }

    /** Waits out the player's one-second debounce until the stand-in plays that stream. */
    private fun waitForStream(player: IptvPlayer, path: String) {
        TestEnv.waitUntil { player.mMediaPlayer!!.media?.uri.toString() == TestEnv.address + path }
        TestEnv.waitUntil { player.mMediaPlayer!!.isPlaying }
    }

    private fun key(player: IptvPlayer, vararg keyCodes: Int) {
        keyCodes.forEach { player.onKeyDown(it, KeyEvent(KeyEvent.ACTION_DOWN, it)) }
    }

    @Test
    fun browserShowsTheGroupsAndOpensThePlayerAndCustomChannels() {
        TestEnv.savedServer(signedIn = true)
        val browser = Robolectric.buildActivity(IptvActivity::class.java).setup().also { started.add(it) }.get()
        TestEnv.waitUntil { shown("2 - World News") }
        // The first row is all channels: the browser passes the group's display name and the id.
        compose.onNodeWithText("All channels").assertExists()
        compose.onAllNodesWithText("2 - World News").onFirst().performClick()
        val play = shadowOf(browser).nextStartedActivity
        assertEquals(IptvPlayer::class.java.name, play.component!!.className)
        assertEquals("All channels", play.getStringExtra(IptvPlayer.GROUP_TITLE))
        assertEquals(2L, play.getLongExtra(IptvPlayer.CHANNEL_ID, -1))

        val list = compose.onAllNodes(hasScrollToNodeAction()).onFirst()
        listOf("News", "Sports", "Kids", "Ungrouped channels", "Custom channels and playlists").forEach {
            list.performScrollToNode(hasText(it))
        }
        compose.onNodeWithText("Custom channels and playlists").performClick()
        assertEquals(CustomChannels::class.java.name, shadowOf(browser).nextStartedActivity.component!!.className)
    }

    @Test
    fun playerStartsTheChannelAndWrapsAroundItsGroup() {
        TestEnv.savedServer(signedIn = true)
        val started = startPlayer("News", 2)
        val player = started.get()
        waitForStream(player, "/media/world-news.ts")
        // The menu opens on the playing channel, the first under the News header: the rows of all
        // channels above it, and their pinned header, are out of sight.
        key(player, KeyEvent.KEYCODE_DPAD_CENTER)
        compose.onNodeWithText("All channels").assertDoesNotExist()
        key(player, KeyEvent.KEYCODE_BACK)

        // News holds channels 2, 3 and 5: down from the first wraps to the last, up from it back.
        key(player, KeyEvent.KEYCODE_CHANNEL_DOWN)
        assertEquals(5, player.channel.value.number)
        waitForStream(player, "/media/sport-news.ts")
        key(player, KeyEvent.KEYCODE_CHANNEL_UP)
        assertEquals(2, player.channel.value.number)
        key(player, KeyEvent.KEYCODE_CHANNEL_UP)
        assertEquals(3, player.channel.value.number)
        waitForStream(player, "/media/business-today.ts")

        // Back to the player and away again before its 3 s reload: nothing plays in the background.
        started.pause().stop().restart().resume().pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val end = System.currentTimeMillis() + 1500
        TestEnv.waitUntil { System.currentTimeMillis() > end }
        assertFalse(player.mMediaPlayer!!.isPlaying)
    }

    // A link names the group by its raw name; in a group with no channel, the channel keys do nothing.
    @Test
    fun playerStartsFromALinkAndWaitsInAnEmptyGroup() {
        TestEnv.savedServer(signedIn = true)
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("content://ir.calrato.omidiptv.iptv.tv/iptv/group/__ALL__/channel/7"))
            .setClass(TestEnv.context, IptvPlayer::class.java)
        val fromLink = Robolectric.buildActivity(IptvPlayer::class.java, link).setup().also { started.add(it) }.get()
        waitForStream(fromLink, "/media/lobby-camera.ts")
        // Up from the last of all channels wraps to the first.
        key(fromLink, KeyEvent.KEYCODE_CHANNEL_UP)
        assertEquals(1, fromLink.channel.value.number)

        // No bookmark yet: the bookmarks group is empty and no channel starts.
        val intent = Intent(TestEnv.context, IptvPlayer::class.java)
            .putExtra(IptvPlayer.GROUP_TITLE, "Bookmarks")
            .putExtra(IptvPlayer.CHANNEL_ID, 2L)
        val empty = Robolectric.buildActivity(IptvPlayer::class.java, intent).setup().also { started.add(it) }.get()
        TestEnv.waitUntil { empty.allGroupedChannels.isNotEmpty() }
        key(empty, KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_CHANNEL_DOWN)
        assertEquals(0L, empty.channel.value.id)
    }

    @Test
    fun typedNumbersLookInTheGroupThenInAllChannels() {
        TestEnv.savedServer(signedIn = true)
        val player = startPlayer("News", 2).get()
        val center = KeyEvent.KEYCODE_DPAD_CENTER

        // Each case shows whether the entry was cleared by what the next digits then select.
        // The playing channel's own number only clears the entry, so 5 is next read alone.
        key(player, KeyEvent.KEYCODE_2, center)
        assertEquals(2, player.channel.value.number)

        // Found in the group: the entry is cleared and the group stays News, so up from 5 wraps
        // to 2.
        key(player, KeyEvent.KEYCODE_5, center)
        assertEquals(5, player.channel.value.number)
        key(player, KeyEvent.KEYCODE_CHANNEL_UP)
        assertEquals(2, player.channel.value.number)

        // Only outside the group: the player moves to all channels, where down from 4 is 3.
        key(player, KeyEvent.KEYCODE_4, center)
        assertEquals(4, player.channel.value.number)
        key(player, KeyEvent.KEYCODE_CHANNEL_DOWN)
        assertEquals(3, player.channel.value.number)

        // Not found: a toast, and the entry is cleared, so 6 is then found alone.
        key(player, KeyEvent.KEYCODE_9, center)
        assertEquals("Channel not found", ShadowToast.getTextOfLatestToast())
        assertEquals(3, player.channel.value.number)
        key(player, KeyEvent.KEYCODE_6, center)
        assertEquals(6, player.channel.value.number)

        // The custom channels' range is neither applied nor cleared: one more digit makes 1000011.
        key(player, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0,
            KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, center)
        assertEquals(6, player.channel.value.number)
        ShadowToast.reset()
        key(player, KeyEvent.KEYCODE_1, center)
        assertEquals("Channel not found", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun bookmarksAreKeptForTheNextPlayerStart() {
        TestEnv.savedServer(signedIn = true)
        val first = startPlayer("Sports", 4)
        waitForStream(first.get(), "/media/sport-1.ts")
        key(first.get(), KeyEvent.KEYCODE_INFO)
        compose.onNodeWithText("Add to bookmarks").performClick()
        assertEquals(listOf(4L), IptvBookmarksRepository(TestEnv.context).getChannelIds())
        assertEquals(listOf(4L), first.get().allGroupedChannels["Bookmarks"]!!.map { it.id })
        first.pause().stop().destroy()

        val second = startPlayer("Bookmarks", 4).get()
        waitForStream(second, "/media/sport-1.ts")
        assertTrue(second.isBookmarked.value)
        key(second, KeyEvent.KEYCODE_INFO)
        compose.onNodeWithText("Remove from bookmarks").performClick()
        assertEquals(listOf<Long>(), IptvBookmarksRepository(TestEnv.context).getChannelIds())
        // Leaving the bookmarks group moves the player to all channels: down from 4 is 3.
        key(second, KeyEvent.KEYCODE_CHANNEL_DOWN)
        assertEquals(3, second.channel.value.number)
    }
}
