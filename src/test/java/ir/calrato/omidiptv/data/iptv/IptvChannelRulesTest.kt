/*
 * Exercises the IPTV data layer against the server at TestEnv.address. It covers
 * ApiClient.groupIPTVChannels, IptvChannelService.getGroupedChannels with its error list,
 * M3uParser, and IptvM3uPlaylistRepository.getIptvChannels for each playlist type. Suspending
 * calls go through await, which returns a Result, so a failed call can be asserted with isFailure
 * instead of being thrown on another thread. The service test first writes the server, playlists,
 * custom channel and bookmark, because the grouping reads them all from the repositories.
 */
package ir.calrato.omidiptv.data.iptv

import ir.calrato.omidiptv.TestEnv
import ir.calrato.omidiptv.data.iptv.models.IPTVChannel
import ir.calrato.omidiptv.data.iptv.models.IPTVChannelGroup
import ir.calrato.omidiptv.data.iptv.models.IptvM3uPlaylist
import ir.calrato.omidiptv.data.iptv.repository.IptvBookmarksRepository
import ir.calrato.omidiptv.data.iptv.repository.IptvCustomChannelsRepository
import ir.calrato.omidiptv.data.iptv.repository.IptvM3uPlaylistRepository
import ir.calrato.omidiptv.data.iptv.services.IptvChannelService
import ir.calrato.omidiptv.utility.m3u.M3uEntry
import ir.calrato.omidiptv.utility.m3u.M3uParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.atomic.AtomicReference

/**
 * The rules the live TV screens rest on: how channels are grouped, which errors are listed, how
 * M3U text is read and which downloader a playlist's type picks.
 */
@RunWith(RobolectricTestRunner::class)
class IptvChannelRulesTest {

    /** Runs the suspending call off the main looper, which Volley answers on, and waits for it. */
    private fun <T> await(block: suspend () -> T): Result<T> {
        // A null value means the call has not finished; the atomic reference lets the polling
        // thread see what the IO thread set.
        val result = AtomicReference<Result<T>?>(null)
        // runCatching turns a thrown exception into a failed Result, so a failing call still sets
        // the reference and ends the wait.
        CoroutineScope(Dispatchers.IO).launch { result.set(runCatching { block() }) }
        TestEnv.waitUntil(30000) { result.get() != null }
        return result.get()!!
    }

    /**
     * standalone goes straight to IptvChannelService; with true, the test below finds no error
     * that mentions the server.
     */
    private fun grouped(standalone: Boolean) = await {
        IptvChannelService(TestEnv.context, standalone).getGroupedChannels()
    }.getOrThrow()

    /**
     * Group ids are each name's position in that channel's list, so one name can carry different
     * ids: News is 0 on channel 2 but 1 on channel 3.
     */
    private fun channel(id: Long, vararg groups: String) =
        IPTVChannel(id = id, groups = groups.mapIndexed { i, name -> IPTVChannelGroup(i.toLong(), name) })

    @Test
    fun groupIPTVChannelsPutsAllFirstEachGroupInFirstSeenOrderAndUngroupedLast() {
        // Channel 1 has no group and channel 3 has two; News is first seen on channel 2, before
        // Sports on channel 3, which fixes the key order.
        val channels = listOf(channel(1), channel(2, "News"), channel(3, "Sports", "News"), channel(4, "Sports"))
        // With true, "A" leads with every channel and "U" closes with the ungrouped channel 1;
        // channel 3 appears under both of its groups.
        val withAll = ApiClient.INSTANCE.groupIPTVChannels(TestEnv.context, channels, true, "A", "U")
        assertEquals(
            listOf("A" to listOf(1L, 2L, 3L, 4L), "News" to listOf(2L, 3L), "Sports" to listOf(3L, 4L), "U" to listOf(1L)),
            withAll.map { (name, list) -> name to list.map { it.id } }
        )
        // Only the list is passed, and channel 1 is dropped, so neither an all group nor an
        // ungrouped group appears and only the named groups remain.
        val withoutAll = ApiClient.INSTANCE.groupIPTVChannels(TestEnv.context, channels.drop(1))
        assertEquals(listOf("News", "Sports"), withoutAll.keys.toList())
    }

    @Test
    fun serviceOrdersBookmarksAllServerPlaylistAndCustomGroupsAndListsTheErrors() {
        TestEnv.savedServer(signedIn = true)
        ApiClient.INSTANCE.setServerAddress(TestEnv.address)
        val playlists = IptvM3uPlaylistRepository(TestEnv.context)
        playlists.addOrEdit(0, "normal", "Hotel", "${TestEnv.address}/playlists/hotel.m3u", "", "")
        playlists.addOrEdit(0, "normal", "Gone", "${TestEnv.address}/playlists/gone.m3u", "", "")
        // The custom channel's number 100001 is the same value as the id the bookmark below names.
        IptvCustomChannelsRepository(TestEnv.context).addOrEdit(0, 100001, "Lobby", "${TestEnv.address}/media/lobby.ts")
        // Only the id is stored, and the assertion further on shows it resolving to the playlist
        // channel "World News", not to this custom channel.
        IptvBookmarksRepository(TestEnv.context).bookmark(IPTVChannel(id = 100001))

        val (groups, errors) = grouped(false)
        // Bookmarks come first, then all, the server groups, ungrouped, the Hotel playlist and the
        // custom channels; Gone has no group because its channels never arrived.
        assertEquals(
            listOf(
                -10L to "__BOOKMARKED_CHANNELS__", -1L to "__ALL__", 100L to "News", 101L to "Sports", 102L to "Kids",
                103L to "__UNGROUPED__", 1000L to "Hotel", 2000L to "__CUSTOM_CHANNELS__"
            ),
            groups.keys.map { it.id to it.name }
        )
        assertEquals(7 + 3 + 1, groups.getValue(IPTVChannelGroup(-1, "__ALL__")).size)
        // A bookmark holds an id: 100001 is the second channel of playlist 1.
        assertEquals(listOf("World News"), groups.getValue(IPTVChannelGroup(-10, "__BOOKMARKED_CHANNELS__")).map { it.title })
        // Only Gone's download fails, so exactly one message, and it names the playlist by its
        // title.
        assertEquals(1, errors.size)
        assertTrue(errors[0], errors[0].startsWith("Could not load playlist Gone channels."))

        // Standalone asks no server; an unreachable server is one more error.
        assertEquals(listOf<String>(), grouped(true).second.filter { it.contains("server") })
        // Nothing listens on port 1, so the server request fails while the local sources still
        // load.
        ApiClient.INSTANCE.setServerAddress("http://127.0.0.1:1")
        val offline = grouped(false)
        // The server's failure is reported first in the error list.
        assertTrue(offline.second[0], offline.second[0].startsWith("Could not load server channels."))
        // Even with the server unreachable, the bookmarks group still leads the map.
        assertEquals(-10L, offline.first.keys.first().id)
    }

    @Test
    fun m3uParserReadsExtinfAttributesAndClearsThemAfterEachUrl() {
        // The text has a full EXTINF with attributes and a comma in its title, an EXTINF with a
        // non-numeric duration, an EXTVLCOPT line, a blank line, and a URL with no EXTINF before
        // it.
        val text = """
            #EXTM3U
            #EXTINF:-1 tvg-id="one" tvg-logo="http://l/1.png" group-title="News",First, the channel
            http://h/1.ts

            #EXTINF:abc,Second
            #EXTVLCOPT:network-caching=1000
            http://h/2.ts
            http://h/3.ts
        """.trimIndent()
        assertEquals(
            listOf(
                M3uEntry("http://h/1.ts", -1, "First, the channel", "http://l/1.png", "one", "News"),
                M3uEntry("http://h/2.ts", null, "Second", null, null, null),
                M3uEntry("http://h/3.ts", null, null, null, null, null),
            ),
            M3uParser().parse(text)
        )
    }

    @Test
    fun playlistTypeChoosesTheDownloader() {
        val repository = IptvM3uPlaylistRepository(TestEnv.context)
        // A Lemco device is given a bare host, so the scheme is stripped.
        val host = TestEnv.address.removePrefix("http://")
        // Every call builds a playlist with id 3 and username "lemco"; only the type, address and
        // password vary.
        fun channels(type: String, address: String, password: String = "lemco123") = await {
            repository.getIptvChannels(IptvM3uPlaylist(3, "P", address, type, "lemco", password))
        }

        // A Lemco device signs in at its address first, then gives its list with base64 logos.
        val lemco = channels("lemco-device", host).getOrThrow()
        // Ids start at 3 × 100000 for playlist 3 and count up by one per channel: 300000, 300001,
        // 300002.
        assertEquals(listOf(300000L, 300001L, 300002L), lemco.map { it.id })
        assertEquals("${TestEnv.address}/media/lemco-1.ts", lemco[0].videoUrl)
        // Lemco channels come without a channel number, read back as -1.
        assertEquals(-1, lemco[0].number)
        assertTrue(lemco[0].logoBase64!!.isNotEmpty())
        // A wrong password fails the sign-in, which surfaces as a failed Result rather than an
        // empty list.
        assertTrue(channels("lemco-device", host, "wrong").isFailure)

        // A normal playlist is fetched from its URL as is, with no sign-in.
        assertEquals(listOf("Radio One", "Jazz Radio"),
            channels("normal", "${TestEnv.address}/playlists/radio.m3u").getOrThrow().map { it.title })
        // The device's own endpoint, asked for as a normal playlist, fails.
        assertTrue(channels("normal", "${TestEnv.address}/compactline/program_selection_m3u.php").isFailure)
    }
}
