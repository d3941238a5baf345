package ir.calrato.omidiptv.data.vod.models

/**
 * One row of the VOD home section: a header and its productions, in the server's order.
 */
data class HomeItemGroup(
    val name: String,
    val items: List<Production>,
    val type: HomeItemGroupType
)
