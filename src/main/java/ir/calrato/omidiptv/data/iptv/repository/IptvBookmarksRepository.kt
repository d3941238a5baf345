package ir.calrato.omidiptv.data.iptv.repository

import android.content.Context
import androidx.preference.PreferenceManager
import ir.calrato.omidiptv.data.iptv.models.IPTVChannel
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * The ids of the bookmarked channels, kept as a JSON array in the default preferences like the
 * M3U playlists, so the bookmarks group is there on the next start.
 */
class IptvBookmarksRepository(val context: Context) {

    private val channelIds = mutableListOf<Long>()

    init {
        load()
    }

    private fun load() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val jsonStr = prefs.getString("iptv_bookmarked_channels", "null")

        if (jsonStr != "null" && jsonStr!!.trim().isNotEmpty()) {
            channelIds.addAll(Json.decodeFromString(ListSerializer(Long.serializer()), jsonStr))
        }
    }

    private fun save() {
        val jsonStr = Json.encodeToString(ListSerializer(Long.serializer()), channelIds.toList())
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit().apply {
            putString("iptv_bookmarked_channels", jsonStr)
            apply()
        }
    }

    fun size() = channelIds.size

    fun getChannelIds(): List<Long> = channelIds.toList()

    fun isBookmarkedChannel(channel: IPTVChannel) = channelIds.contains(channel.id)

    fun bookmark(channel: IPTVChannel) {
        if (!channelIds.contains(channel.id)) {
            channelIds.add(channel.id)
            save()
        }
    }

    fun unbookmark(channel: IPTVChannel) {
        if (channelIds.remove(channel.id)) {
            save()
        }
    }
}
