package ir.calrato.omidiptv.data.vod.models

/**
 * How the server made a home row: from one genre's productions, or from a hand-picked list.
 */
enum class HomeItemGroupType {
    GENRE, CUSTOM
}
