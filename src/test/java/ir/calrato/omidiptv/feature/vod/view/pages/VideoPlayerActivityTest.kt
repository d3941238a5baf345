/*
 * Starts the VOD player activity with a media URL and title, then checks through Compose that the
 * title is shown and the player was handed that URL, and that the control bar's buttons pause,
 * seek and resume playback. Each change of play state is awaited through the activity's isPlaying
 * state before the next step reads it.
 */
package ir.calrato.omidiptv.feature.vod.view.pages

import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import ir.calrato.omidiptv.TestEnv
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The VOD player through the LibVLC stand-in. */
@RunWith(RobolectricTestRunner::class)
class VideoPlayerActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun playsTheMediaUnderItsTitleWithPlayPauseAndSeek() {
        TestEnv.savedServer(signedIn = true)
        val intent = Intent(TestEnv.context, VideoPlayerActivity::class.java)
            .putExtra(VideoPlayerActivity.MEDIA_URL, "${TestEnv.address}/media/film-1.ts")
            .putExtra(VideoPlayerActivity.MEDIA_TITLE, "The Long Harbour")
        // setup() takes the activity through create, start and resume, so the player already holds
        // its media when the next lines read it.
        val player = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup().get()
        compose.onNodeWithText("The Long Harbour").assertExists()
        assertEquals("${TestEnv.address}/media/film-1.ts", player.mMediaPlayer!!.media!!.uri.toString())
        TestEnv.waitUntil { player.isPlaying.value }

        // The bar's buttons in order: back 30 s, play/pause, forward 30 s.
        val buttons = compose.onAllNodes(hasClickAction())
        buttons[1].performClick()
        TestEnv.waitUntil { !player.isPlaying.value }
        assertFalse(player.mMediaPlayer!!.isPlaying)

        // Paused, the time stands still, so each seek moves it by exactly 30 s.
        val start = player.mMediaPlayer!!.time
        buttons[2].performClick()
        // While paused, forward adds exactly 30 000 ms: from a start of 10 000 the time reads 40
        // 000.
        assertEquals(start + 30_000, player.mMediaPlayer!!.time)
        buttons[0].performClick()
        buttons[0].performClick()
        // Two back seeks from start plus 30 s land at start minus 30 s, and the assertion expects
        // a floor of 0. For example, 40 000 goes to 10 000 and then to 0, not to -20 000.
        assertEquals(maxOf(0L, start - 30_000), player.mMediaPlayer!!.time)

        // The same button resumes playback, and the wait confirms the state flips back.
        buttons[1].performClick()
        TestEnv.waitUntil { player.isPlaying.value }
    }
}
