/*
 * Checks how ApiClient maps the VOD endpoints at Vod.address into the model classes: home rows,
 * genres, productions by genre, artist or search phrase, single videos and serials, and video
 * bookmarks. Each test starts with Vod.signedIn, which saves a signed-in server and unbookmarks
 * every bookmarked video. Every call goes through Vod.await, which blocks until the suspending
 * call returns or rethrows its failure. Lists are compared through ids(), so one assertion checks
 * both the kind and the order of the productions.
 */
package ir.calrato.omidiptv.data.vod

import ir.calrato.omidiptv.TestEnv.context
import ir.calrato.omidiptv.data.vod.Vod.api
import ir.calrato.omidiptv.data.vod.Vod.await
import ir.calrato.omidiptv.data.vod.models.Artist
import ir.calrato.omidiptv.data.vod.models.Country
import ir.calrato.omidiptv.data.vod.models.Genre
import ir.calrato.omidiptv.data.vod.models.HomeItemGroupType
import ir.calrato.omidiptv.data.vod.models.Production
import ir.calrato.omidiptv.data.vod.models.Rating
import ir.calrato.omidiptv.data.vod.models.Role
import ir.calrato.omidiptv.data.vod.models.Serial
import ir.calrato.omidiptv.data.vod.models.Video
import ir.calrato.omidiptv.data.vod.models.VideoArtist
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The VOD endpoints of the stand-in as ApiClient maps them into the models. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    /**
     * Clearing bookmarks before each test lets the bookmark test start from none, whatever order
     * the tests run in.
     */
    @Before
    fun setUp() = Vod.signedIn()

    // "Video 1" or "Serial 1", so a list's kinds and order read at a glance.
    private fun List<Production>.ids() = map { "${it.javaClass.simpleName} ${it.id}" }

    @Test
    fun homeRowsComeGroupedAsTheServerGroupsThem() {
        val rows = await { api.getHomeProductions(context) }
        assertEquals(listOf("Featured", "Drama", "Comedy", "Documentary"), rows.map { it.name })
        assertEquals(
            listOf(HomeItemGroupType.CUSTOM, HomeItemGroupType.GENRE, HomeItemGroupType.GENRE, HomeItemGroupType.GENRE),
            rows.map { it.type }
        )
        // A hand-picked row keeps its order; a genre row holds that genre's films, then serials.
        assertEquals(listOf("Video 1", "Serial 1", "Video 3"), rows[0].items.ids())
        // Serial 1 sits in both the Drama and Comedy rows, as its serial page lists both genres.
        assertEquals(listOf("Video 1", "Video 4", "Serial 1"), rows[1].items.ids())
        assertEquals(listOf("Video 2", "Video 5", "Serial 1"), rows[2].items.ids())
        // The custom first row is skipped: its name is not a genre, so only genre rows must match
        // every item's genres.
        rows.drop(1).forEach { row -> row.items.forEach { item -> assertTrue(item.genres.any { it.name == row.name }) } }
    }

    @Test
    fun genresAndTheProductionsOfAGenreOrAnArtist() {
        val genres = await { api.getGenres(context) }
        // Genres keep the server's order, not id or name order; Adventure has no home row.
        assertEquals(listOf("Drama", "Comedy", "Adventure", "Documentary"), genres.map { it.name })
        // Both names are "Documentary" here, and the image URL is built on Vod.address.
        assertEquals(Genre(4, "Documentary", "Documentary", "${Vod.address}/images/genre-4.png"), genres[3])

        // Within a genre, films come before serials.
        assertEquals(listOf("Video 3", "Serial 2"), await { api.getProductionsByGenre(context, 4) }.ids())
        // Artist 2 also plays in an episode, which brings its serial (episodes are listed under it only).
        assertEquals(listOf("Video 1", "Serial 1"), await { api.getProductionsByArtist(context, 2) }.ids())
    }

    @Test
    fun videoPageMapsEveryFieldWithCreditsAndSerial() {
        val video = await { api.getVideoById(context, 1) }
        val base = Vod.address
        // Compared whole through data-class equality. The same artist appears twice when he has
        // two roles, in role-id order, and a film's serial is null.
        assertEquals(
            Video(
                1, "The Long Harbour", "Bandar-e Deraz", "$base/images/poster-video-1.png", "$base/images/banner-video-1.png",
                listOf(Genre(1, "Drama", "Drama", "$base/images/genre-1.png"), Genre(3, "Adventure", "Adventure", "$base/images/genre-3.png")),
                Rating("PG-13"), Country("Iran"), 7.8f,
                "When the harbour is sold, a ferry captain takes his old boat across the gulf one last time, with a cargo of strangers.",
                "A ferry captain makes one last crossing.", "$base/media/film-1.ts", "$base/media/trailer-1.ts", 2019, 112,
                listOf(
                    VideoArtist(Artist(2, "Reza Karimi", "$base/images/artist-2.png"), Role(1, "Director")),
                    VideoArtist(Artist(1, "Ava Morgan", "$base/images/artist-1.png"), Role(2, "Actor")),
                    VideoArtist(Artist(2, "Reza Karimi", "$base/images/artist-2.png"), Role(3, "Writer")),
                ),
                null
            ),
            video
        )
        // Missing values come as null, not as the text "null".
        val documentary = await { api.getVideoById(context, 3) }
        // Country and length are both absent for the documentary.
        assertNull(documentary.country)
        assertNull(documentary.length)
        // Video 2 has no trailer.
        assertNull(await { api.getVideoById(context, 2) }.trailerPlayUrl)

        // Id 101 is an episode; its serial is mapped with names but without an episode map, so the
        // pages do not nest.
        val episode = await { api.getVideoById(context, 101) }
        assertEquals("Family Kitchen", episode.serial!!.translatedName)
        assertNull(episode.serial!!.episodes)
    }

    @Test
    fun serialPageMapsSeasonsToTheirEpisodes() {
        val serial = await { api.getSerialById(context, 1) }
        assertEquals("Ashpazkhane-ye Khanevadegi", serial.originalName)
        assertEquals(listOf("Comedy", "Drama"), serial.genres.map { it.name })
        // Season numbers are the keys, in order, each mapped to its episodes as Video productions.
        assertEquals(listOf(1, 2), serial.episodes!!.keys.toList())
        assertEquals(listOf("Video 101", "Video 102"), serial.episodes!![1]!!.ids())
        assertEquals(listOf("Video 103"), serial.episodes!![2]!!.ids())
        // Productions in lists carry no episodes or credits.
        assertNull((await { api.getHomeProductions(context) }[0].items[1] as Serial).episodes)
        // In the Featured row, items[0] is Video 1 and items[1] is Serial 1, as the home test
        // shows.
        assertNull((await { api.getHomeProductions(context) }[0].items[0] as Video).artists)
    }

    @Test
    fun searchMatchesEitherTitleIgnoringCase() {
        // Upper-case "HARBOUR" still matches, and it finds two films.
        assertEquals(listOf("Video 1", "Video 4"), await { api.getProductionsBySearchPhrase(context, "HARBOUR") }.ids())
        // A lower-case partial phrase finds Video 2.
        assertEquals(listOf("Video 2"), await { api.getProductionsBySearchPhrase(context, "salz und") }.ids())
        assertEquals(listOf("Serial 1"), await { api.getProductionsBySearchPhrase(context, "kitchen") }.ids())
        // No match gives an empty list, not a failure.
        assertEquals(listOf<String>(), await { api.getProductionsBySearchPhrase(context, "no such film") }.ids())
    }

    @Test
    fun bookmarksToggleAndListInTheOrderAdded() {
        // setUp cleared all bookmarks, so video 2 starts unbookmarked.
        assertFalse(await { api.checkIsBookmarkedVideo(context, 2) })
        await { api.setVideoBookmarked(context, 2, true) }
        // Id 101 is an episode, yet it is bookmarked through the same video call.
        await { api.setVideoBookmarked(context, 101, true) }
        assertTrue(await { api.checkIsBookmarkedVideo(context, 2) })
        // The list follows the order the bookmarks were set: 2, then 101.
        assertEquals(listOf("Video 2", "Video 101"), await { api.getBookmarkedVideos(context) }.ids())

        // Unbookmarking removes only that video and leaves the rest in place.
        await { api.setVideoBookmarked(context, 2, false) }
        assertFalse(await { api.checkIsBookmarkedVideo(context, 2) })
        assertEquals(listOf("Video 101"), await { api.getBookmarkedVideos(context) }.ids())
    }
}
