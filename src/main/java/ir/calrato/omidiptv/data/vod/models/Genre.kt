package ir.calrato.omidiptv.data.vod.models

/**
 * A genre as the genres grid shows it. name is the translated name that the cards display, and
 * originalName the server's name in the original language.
 */
data class Genre(
    val id: Long,
    val name: String,
    val originalName: String,
    val imageUrl: String
)
