package ir.calrato.omidiptv.data.vod.models

/**
 * Country a production comes from; the pages show its name.
 */
data class Country(
    val name: String
)
