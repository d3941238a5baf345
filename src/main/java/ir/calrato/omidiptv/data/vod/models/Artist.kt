package ir.calrato.omidiptv.data.vod.models

/**
 * A person credited on a video. The id keys ArtistProductions and, with the role id, the cards of
 * an artist row.
 */
data class Artist(
    val id: Long,
    val name: String,
    val imageUrl: String
)
