package ir.calrato.omidiptv.data.vod.models

/**
 * What a video and a serial share: the fields their cards and detail pages both read. Lists that
 * mix the two (home rows, search, genre and artist pages) hold this type and draw each item by its
 * class.
 */
interface Production {
    val id: Long
    val translatedName: String
    val originalName: String
    val posterUrl: String
    val bannerUrl: String
    val genres: List<Genre>
    val rating: Rating?
    val country: Country?
    val imdbScore: Float
    val description: String?
}
