package ir.calrato.omidiptv.data.vod.models

/**
 * What an artist did on a video, such as director or actor.
 */
data class Role(
    val id: Long,
    val name: String
)
