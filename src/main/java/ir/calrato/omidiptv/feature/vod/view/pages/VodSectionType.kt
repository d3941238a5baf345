/*
 * Names the four sections a video-on-demand screen can show.
 */
package ir.calrato.omidiptv.feature.vod.view.pages

enum class VodSectionType {
    Search, Home, Genres, Bookmarks
}
