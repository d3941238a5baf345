package ir.calrato.omidiptv.data.vod.models

/**
 * One credit of a video: the same artist may appear once per role.
 */
data class VideoArtist(
    val artist: Artist,
    val role: Role
)
