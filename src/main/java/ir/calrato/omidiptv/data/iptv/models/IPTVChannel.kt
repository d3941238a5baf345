package ir.calrato.omidiptv.data.iptv.models

import kotlinx.serialization.Serializable

/**
 * One playable channel, from the server, an M3U playlist or the custom channels. Serializable so
 * the custom channels can be kept as JSON in the preferences.
 */
@Serializable
data class IPTVChannel(
    var id: Long = 0,
    var title: String? = null,
    var logoUrl: String? = null,
    var logoBase64: String? = null,
    var backgroundImageUrl: String? = null,
    var videoUrl: String? = null,
    // -1 marks a channel without a number, such as one from an M3U playlist; IptvPlayer then
    // shows no "number - title" line.
    var number: Int = -1,
    var weight: Int = 0,
    var groups: List<IPTVChannelGroup> = listOf(),
    var epgList: List<String> = listOf(),
    var isInFavorites: Boolean = false,
) : java.io.Serializable
