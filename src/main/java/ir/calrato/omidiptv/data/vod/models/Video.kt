package ir.calrato.omidiptv.data.vod.models

/**
 * A film or a serial's episode. artists and serial come only with the video's own page
 * (getVideoById); in lists they are null.
 */
data class Video(
    override val id: Long,
    override val translatedName: String,
    override val originalName: String,
    override val posterUrl: String,
    override val bannerUrl: String,
    override val genres: List<Genre>,
    override val rating: Rating?,
    override val country: Country?,
    override val imdbScore: Float,
    override val description: String?,
    val brief: String,
    val playUrl: String,
    val trailerPlayUrl: String?,
    val productionYear: Int,
    // Minutes; null when the server does not know it.
    val length: Int?,
    val artists: List<VideoArtist>?,
    val serial: Serial?
) : Production
