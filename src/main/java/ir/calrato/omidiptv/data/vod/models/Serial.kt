package ir.calrato.omidiptv.data.vod.models

/**
 * A serial. episodes, keyed by season number in the server's order, comes only with the serial's
 * own page (getSerialById); in lists it is null.
 */
data class Serial(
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
    val episodes: Map<Int, List<Video>>?
) : Production
