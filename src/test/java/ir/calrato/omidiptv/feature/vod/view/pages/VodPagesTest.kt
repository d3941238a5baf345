package ir.calrato.omidiptv.feature.vod.view.pages

import android.app.Activity
import android.content.Intent
import android.view.inputmethod.EditorInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.sun.net.httpserver.HttpServer
import ir.calrato.omidiptv.TestEnv
import ir.calrato.omidiptv.TestEnv.context
import ir.calrato.omidiptv.data.vod.Vod
import ir.calrato.omidiptv.data.vod.Vod.api
import ir.calrato.omidiptv.data.vod.Vod.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.net.InetSocketAddress

/** The VOD screens against the stand-in, each opened as the one before it opens it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class VodPagesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUp() = Vod.signedIn()

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun waitFor(text: String) = TestEnv.waitUntil { shown(text) }

    /**
     * Presses the keyboard's Done key the way the IME does: the search field leaves its action at
     * Default, which a single-line field shows as Done, so the semantics action can't stand in.
     */
    private fun pressDone(activity: Activity) {
        activity.window.decorView.findFocus().onCreateInputConnection(EditorInfo())!!
            .performEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    private fun open(type: Class<out Activity>, vararg extras: Pair<String, Long>): ActivityController<out Activity> {
        val intent = Intent(context, type)
        extras.forEach { (name, value) -> intent.putExtra(name, value) }
        return Robolectric.buildActivity(type, intent).setup()
    }

    /**
     * Builds the activity that from started last, after checking its class. Unless from stays
     * open, it is closed first, so the two screens' texts don't mix.
     */
    private fun next(from: ActivityController<out Activity>, type: Class<out Activity>, keepFrom: Boolean = false): ActivityController<out Activity> {
        val intent = shadowOf(from.get()).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        if (!keepFrom) from.pause().stop().destroy()
        return Robolectric.buildActivity(type, intent).setup()
    }

    // Cards below the fold are clicked through their OnClick action: a tap needs them on screen,
    // and scrolling there fights the pages' scroll back to the top while the Watch button has focus.

    @Test
    fun vodHomeShowsRowsGenresSearchAndBookmarksByTheRail() {
        await { api.setVideoBookmarked(context, 4, true) }
        val home = Robolectric.buildActivity(VodHome::class.java).setup()
        waitFor("Featured")
        listOf("The Long Harbour", "Family Kitchen", "Drama").forEach { assertTrue(it, shown(it)) }

        compose.onNodeWithContentDescription("Genres").performClick()
        waitFor("Documentary")
        compose.onNodeWithText("Adventure").performClick()
        val genre = next(home, GenreProductions::class.java, keepFrom = true)
        waitFor("The Lost Map")
        compose.onNodeWithText("The Long Harbour").assertExists()
        genre.pause().stop().destroy()

        compose.onNodeWithContentDescription("Search").performClick()
        val field = compose.onNode(hasSetTextAction())
        field.performTextInput("harbour")
        pressDone(home.get())
        waitFor("Harbour Nights")
        compose.onNodeWithText("The Long Harbour").assertExists()
        field.performTextClearance()
        field.performTextInput("no such film")
        pressDone(home.get())
        waitFor("Nothing was found.")
        compose.onNodeWithText("Harbour Nights").assertDoesNotExist()
        // An empty phrase clears the page and asks nothing: no results and no not-found text come.
        field.performTextClearance()
        pressDone(home.get())
        Vod.settle()
        compose.onNodeWithText("Nothing was found.").assertDoesNotExist()
        compose.onNodeWithText("Harbour Nights").assertDoesNotExist()

        compose.onNodeWithContentDescription("Bookmarks").performClick()
        waitFor("Harbour Nights")
        compose.onNodeWithText("Nothing was found.").assertDoesNotExist()
    }

    @Test
    fun bookmarksSectionWithNoneSaysNothingWasFound() {
        Robolectric.buildActivity(VodHome::class.java).setup()
        compose.onNodeWithContentDescription("Bookmarks").performClick()
        waitFor("Nothing was found.")
    }

    // Native graphics decode the banner, whose shape decides whether the Watch button is on screen.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun videoPageShowsDetailsTogglesBookmarkAndPlays() {
        val page = open(Video::class.java, "videoId" to 1L)
        waitFor("The Long Harbour")
        listOf("Bandar-e Deraz", "A ferry captain makes one last crossing.", "Drama - Adventure", "PG-13", "7.8", "2019",
            "Iran", "112 minutes", "About", "Actors and crew", "Ava Morgan", "Director", "Writer").forEach {
            compose.onNodeWithText(it).assertExists()
        }
        compose.onNodeWithText("Series page").assertDoesNotExist()

        // The banner comes after the page; in its wide shape it leaves Watch on the screen.
        TestEnv.waitUntil { runCatching { compose.onNodeWithText("Watch").assertIsDisplayed() }.isSuccess }
        compose.onNodeWithText("Watch").performClick()
        var intent = shadowOf(page.get()).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, intent.component!!.className)
        assertEquals("${Vod.address}/media/film-1.ts", intent.getStringExtra(VideoPlayerActivity.MEDIA_URL))
        assertEquals("The Long Harbour", intent.getStringExtra(VideoPlayerActivity.MEDIA_TITLE))
        compose.onNodeWithText("Watch trailer").performClick()
        intent = shadowOf(page.get()).nextStartedActivity
        assertEquals("${Vod.address}/media/trailer-1.ts", intent.getStringExtra(VideoPlayerActivity.MEDIA_URL))
        assertEquals("تریلر The Long Harbour", intent.getStringExtra(VideoPlayerActivity.MEDIA_TITLE))

        // The bookmark button is the page's only button without text. The page asks for the
        // bookmark state after showing the video, so that answer is let in first.
        Vod.settle()
        val bookmark = compose.onNode(hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text))
        bookmark.performClick()
        TestEnv.waitUntil { await { api.checkIsBookmarkedVideo(context, 1) } }
        Vod.settle()
        bookmark.performClick()
        TestEnv.waitUntil { !await { api.checkIsBookmarkedVideo(context, 1) } }

        compose.onNodeWithText("Ava Morgan").performSemanticsAction(SemanticsActions.OnClick)
        next(page, ArtistProductions::class.java)
        waitFor("Harbour Nights")
        compose.onNodeWithText("Ava Morgan").assertExists()
        compose.onNodeWithText("The Long Harbour").assertExists()
        compose.onNodeWithText("Salt and Pepper").assertDoesNotExist()
    }

    @Test
    fun serialWithoutRatingOrSeasonsShowsItsPage() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val body = """{"data":{"id":9,"translatedName":"Night Market","originalName":"Bazar-e Shab",
                "posterUrl":"","bannerUrl":"","genres":[],"imdbScore":6.1}}""".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            api.setServerAddress("http://127.0.0.1:${server.address.port}")
            open(Serial::class.java, "serialId" to 9L)
            waitFor("Bazar-e Shab")
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun episodeLeadsToItsSerialWhoseSeasonsLeadToEpisodes() {
        val episode = open(Video::class.java, "videoId" to 101L)
        waitFor("Series page")
        compose.onNodeWithText("Family Kitchen").performSemanticsAction(SemanticsActions.OnClick)
        val serial = next(episode, Serial::class.java)
        waitFor("Ashpazkhane-ye Khanevadegi")
        compose.onNodeWithText("Comedy - Drama").assertExists()
        compose.onNodeWithText("Family Kitchen: The Critic").assertExists()
        compose.onNodeWithText("Family Kitchen: New Season").assertDoesNotExist()

        compose.onNodeWithText("فصل 2").performSemanticsAction(SemanticsActions.OnClick)
        waitFor("Family Kitchen: New Season")
        compose.onNodeWithText("Family Kitchen: The Critic").assertDoesNotExist()
        compose.onNodeWithText("Family Kitchen: New Season").performSemanticsAction(SemanticsActions.OnClick)
        val intent = shadowOf(serial.get()).nextStartedActivity
        assertEquals(Video::class.java.name, intent.component!!.className)
        assertEquals(103L, intent.getLongExtra("videoId", -1))
    }
}
