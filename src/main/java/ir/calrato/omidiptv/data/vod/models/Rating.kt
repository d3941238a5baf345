package ir.calrato.omidiptv.data.vod.models

/**
 * Age rating of a production; the chip shows its name, such as "PG-13".
 */
data class Rating(
    val name: String
)
