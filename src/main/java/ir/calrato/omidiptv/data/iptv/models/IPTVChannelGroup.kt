package ir.calrato.omidiptv.data.iptv.models

import kotlinx.serialization.Serializable

/**
 * A channel group. The id orders the groups IptvChannelService returns; the name is the server's
 * group name, a playlist title or a reserved name such as "__ALL__".
 */
@Serializable
data class IPTVChannelGroup(
    var id: Long,
    var name: String,
) : java.io.Serializable
