package ir.calrato.omidiptv.data.iptv.repository

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.preference.PreferenceManager
import ir.calrato.omidiptv.data.iptv.models.IPTVChannel
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * The channels the user adds by number and URL, kept as JSON in the default preferences the way
 * IptvM3uPlaylistRepository keeps playlists. The list is a state list, so CustomChannels shows
 * each add, edit and delete at once.
 */
class IptvCustomChannelsRepository(val context: Context) {

    private val customChannels = mutableStateListOf<IPTVChannel>()

    init {
        load()
    }

    private fun load() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val jsonStr = prefs.getString("iptv_custom_channels", "null")

        if (jsonStr != "null" && jsonStr!!.trim().isNotEmpty()) {
            customChannels.addAll(Json.decodeFromString(ListSerializer(IPTVChannel.serializer()), jsonStr))
        }
    }

    private fun save() {
        val jsonStr = Json.encodeToString(ListSerializer(IPTVChannel.serializer()), customChannels.toList())
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit().apply {
            putString("iptv_custom_channels", jsonStr)
            apply()
        }
    }

    // Negative, so they can't meet the server's channel ids or the playlists' (playlist.id *
    // 100000 + index): the player and the bookmarks find a channel by its id alone.
    private fun getNextId(): Long {
        val minId = customChannels.minOfOrNull { it.id }
        return if (minId != null) minId - 1 else -1
    }

    fun getCustomChannels(): SnapshotStateList<IPTVChannel> = customChannels

    /** Whether another channel than the one with this id already has the number. */
    fun existsNumber(number: Int, id: Long) = customChannels.any { it.number == number && it.id != id }

    fun addOrEdit(id: Long, number: Int, title: String, url: String) {
        val existingIndex = customChannels.indexOfFirst { it.id == id }

        if (existingIndex == -1) {
            customChannels.add(IPTVChannel(
                id = getNextId(),
                title = title,
                videoUrl = url,
                number = number,
            ))
        } else {
            customChannels[existingIndex] = customChannels[existingIndex].copy(
                title = title,
                videoUrl = url,
                number = number,
            )
        }

        save()
    }

    fun delete(id: Long) {
        val channel = customChannels.firstOrNull { it.id == id }
        if (channel != null) {
            customChannels.remove(channel)
            save()
        }
    }
}
