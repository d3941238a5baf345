/*
 * Keeps the user's M3U playlists in a Compose state list, stores them as one JSON array under a
 * single default-preferences key, and turns a playlist into channels. The constructor reads the
 * stored list once. addOrEdit and delete change the list in memory and then rewrite the whole
 * array. getIptvChannels picks a downloader by the playlist type, parses the downloaded text with
 * M3uParser and gives each entry an id based on its playlist.
 */
package ir.calrato.omidiptv.data.iptv.repository

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.preference.PreferenceManager
import ir.calrato.omidiptv.data.iptv.m3u.LemcoDeviceM3uPlaylistDownloader
import ir.calrato.omidiptv.data.iptv.m3u.M3uPlaylistDownloader
import ir.calrato.omidiptv.data.iptv.m3u.NormalM3uPlaylistDownloader
import ir.calrato.omidiptv.data.iptv.models.IPTVChannel
import ir.calrato.omidiptv.data.iptv.models.IptvM3uPlaylist
import ir.calrato.omidiptv.utility.m3u.M3uParser
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class IptvM3uPlaylistRepository(val context: Context) {

    /**
     * UI code can observe this list, and it is the only copy that save serialises, so changes
     * should go through addOrEdit or delete to be stored.
     */
    var playlists = mutableStateListOf<IptvM3uPlaylist>();

    init {
        load();
    }

    private fun load() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // A missing key returns the literal text "null", which the next check treats as "nothing
        // stored".
        val jsonStr = prefs.getString("iptv_m3u_playlists", "null")

        // Blank strings are skipped too, so decodeFromString only sees non-blank text.
        if (jsonStr != "null" && jsonStr!!.trim().isNotEmpty()) {
            val storedPlaylists = Json.decodeFromString(ListSerializer(IptvM3uPlaylist.serializer()), jsonStr)
            for (playlist in storedPlaylists) {
                playlists.add(playlist);
            }
        }
    }

    private fun save() {
        val jsonStr = Json.encodeToString(ListSerializer(IptvM3uPlaylist.serializer()), playlists.toList())
        val prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().apply {
            putString("iptv_m3u_playlists", jsonStr)
            apply()
        }
    }

    /**
     * The next id is one above the largest id in use, so an empty list gives 1 and ids [1, 4] give
     * 5; ids freed by delete are reused only when they were the largest.
     */
    private fun getNextId(): Long {
        val maxId = playlists.maxOfOrNull { it.id }
        return if (maxId != null) maxId + 1 else 1
    }

    /**
     * When no playlist has this id (for example 0 for a new one), the id argument is ignored and a
     * fresh id from getNextId is used.
     */
    fun addOrEdit(id: Long, type: String, title:String, address:String, username: String?, password:String?) {
        val existingIndex = playlists.indexOfFirst { it.id == id }

        if (existingIndex == -1) {
            playlists.add(IptvM3uPlaylist(
                id = getNextId(),
                title = title,
                address = address,
                username = username,
                password = password,
                type = type,
            ))
        } else {
            // copy keeps the existing id, so channel ids built from it stay the same after an
            // edit.
            playlists[existingIndex] = playlists[existingIndex].copy(
                title = title,
                address = address,
                username = username,
                password = password,
                type = type,
            )
        }

        save();
    }

    fun delete(id: Long) {
        val playlist = playlists.firstOrNull { it.id == id }
        if (playlist != null) {
            playlists.remove(playlist);
            save();
        }
    }

    fun size() = playlists.size;

    /**
     * Suspends while the downloader fetches the content; errors from download or parse reach the
     * caller.
     */
    suspend fun getIptvChannels(playList: IptvM3uPlaylist): List<IPTVChannel> {
        val downloader: M3uPlaylistDownloader =
            if (playList.type == "lemco-device") {
                LemcoDeviceM3uPlaylistDownloader(context)
            } else {
                NormalM3uPlaylistDownloader(context)
            }

        val content = downloader.download(playList);

        val items = M3uParser().parse(content);
        val result = mutableListOf<IPTVChannel>();
        items.forEachIndexed { index, item ->
            val channelId = (playList.id * 100000) + index
            result.add(IPTVChannel(
                id = channelId,
                title = item.title,
                logoUrl = null,
                logoBase64 = item.logo,
                videoUrl = item.url,
                weight = channelId.toInt(),
                epgList = listOf(),
                isInFavorites = false
            ))
        }

        return result
    }

}
