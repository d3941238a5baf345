/*
 * Builds the grouped channel list for the UI from up to four sources: server channels (skipped in
 * standalone mode), every stored M3U playlist, custom channels and bookmarks. Failures while
 * loading server channels or playlists become messages in the returned error list. The other
 * sources still load. Each group carries a weight: bookmarks -10, all channels -1, server groups
 * from 100, playlists from 1000 and custom channels 2000. allChannels gathers every loaded channel
 * for the "__ALL__" and bookmark groups.
 */
package ir.calrato.omidiptv.data.iptv.services

import android.content.Context
import ir.calrato.omidiptv.data.iptv.ApiClient
import ir.calrato.omidiptv.data.iptv.models.IPTVChannel
import ir.calrato.omidiptv.data.iptv.models.IPTVChannelGroup
import ir.calrato.omidiptv.data.iptv.repository.IptvBookmarksRepository
import ir.calrato.omidiptv.data.iptv.repository.IptvCustomChannelsRepository
import ir.calrato.omidiptv.data.iptv.repository.IptvM3uPlaylistRepository

class IptvChannelService(val context: Context, val isStandalone: Boolean) {

    suspend fun getGroupedChannels(): Pair<LinkedHashMap<IPTVChannelGroup, List<IPTVChannel>>, List<String>> {
        val errors = mutableListOf<String>();
        var allChannels = mutableListOf<IPTVChannel>();
        val serverChannelsGroups = LinkedHashMap<IPTVChannelGroup, List<IPTVChannel>>();
        if (isStandalone.not()) {
            try {
                val serverChannels = ApiClient.INSTANCE.getAllIPTVChannels(context, true);
                if (serverChannels.isNotEmpty()) {
                    allChannels.addAll(serverChannels);
                    // Server groups get weights 100, 101, … in the order groupIPTVChannels returns
                    // them.
                    var weight = 100L;
                    val serverChannelsGroupedMap = ApiClient.INSTANCE.groupIPTVChannels(context, serverChannels, false, "__ALL__", "__UNGROUPED__");
                    for (item in serverChannelsGroupedMap) {
                        serverChannelsGroups[IPTVChannelGroup(weight++, item.key)] = item.value;
                    }
                } else {
                    errors.add("Not found any channel on the server.")
                }
            } catch (ex: Exception) {
                errors.add("Could not load server channels. ${ex.message}");
            }
        }

        val m3uPlaylistRepository = IptvM3uPlaylistRepository(context)
        var weight = 1000L;
        for (playlist in m3uPlaylistRepository.playlists) {
            try {
                val channels = m3uPlaylistRepository.getIptvChannels(playlist);
                if (channels.isNotEmpty()) {
                    allChannels.addAll(channels);
                    serverChannelsGroups[IPTVChannelGroup(weight, playlist.title)] = channels;
                }
            } catch (ex: Exception) {
                errors.add("Could not load playlist ${playlist.title} channels. ${ex.message}");
            }

            // The weight goes up even when a playlist fails or is empty, so the n-th playlist
            // always gets weight 1000 + n.
            weight++;
        }

        val customChannels = IptvCustomChannelsRepository(context).getCustomChannels();
        if (customChannels.isNotEmpty()) {
            allChannels.addAll(customChannels);
            serverChannelsGroups[IPTVChannelGroup(2000L, "__CUSTOM_CHANNELS__")] = customChannels;
        }

        val bookmarkedGroup = IptvBookmarksRepository(context).let {
            if (it.size() > 0) {
                val ids = it.getChannelIds();
                // Bookmarks are matched against allChannels, so a bookmarked id whose source
                // failed to load just drops out of the group.
                val bmChannels = ArrayList(allChannels.filter { ch -> ids.contains(ch.id) });
                linkedMapOf(IPTVChannelGroup(-10L, "__BOOKMARKED_CHANNELS__") to bmChannels);
            } else null;
        }

        if (allChannels.isNotEmpty()) {
            val allChannelsGroup = linkedMapOf(IPTVChannelGroup(-1L, "__ALL__") to allChannels);
            // Map plus keeps insertion order, so bookmarks come first, then "__ALL__", then the
            // source groups.
            return Pair(((bookmarkedGroup ?: linkedMapOf()) + allChannelsGroup + serverChannelsGroups) as LinkedHashMap<IPTVChannelGroup, List<IPTVChannel>>, errors);
        } else {
            // With no channels at all, neither the "__ALL__" nor the bookmark group is added, and
            // the map may be empty.
            return Pair(serverChannelsGroups, errors);
        }
    }
}
