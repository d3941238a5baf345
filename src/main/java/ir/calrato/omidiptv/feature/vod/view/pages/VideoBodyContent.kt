/*
 * Shows the video page once a video is loaded. It reads the video and the bookmark flag from two
 * states owned by the caller, so it redraws whenever either is set. It passes the video's fields
 * to the screen's VideoPage together with a callback that toggles the bookmark.
 */
package ir.calrato.omidiptv.feature.vod.view.pages

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ir.calrato.omidiptv.data.vod.models.Video as VideoModel

internal class VideoBodyContent(private val videoState: MutableState<VideoModel?>, private val screen: Video, private val context: Context, private val videoId: Long, private val isBookmarkedState: MutableState<Boolean>) {
    @Composable
    fun Content() {
        val video = videoState.value
        // While videoState holds null, nothing is emitted at all, with no placeholder or spinner.
        if (video != null) {
            // Reading the bookmark state here subscribes this composable, so the button redraws
            // after toggleBookmark writes a new value.
            val isBookmarked = isBookmarkedState.value
            val translatedName = video.translatedName
            val originalName = video.originalName
            val brief = video.brief
            val genres = video.genres
            // Only genre names reach the page; an empty genre list gives an empty name list.
            val genreNames = genres.map { genre -> genre.name }
            val rating = video.rating
            // Rating is optional too; without one the page shows no rating chip.
            val ratingName = rating?.name
            val bannerUrl = video.bannerUrl
            val imdbScore = video.imdbScore
            val trailerPlayUrl = video.trailerPlayUrl
            val playUrl = video.playUrl
            val description = video.description
            val artists = video.artists
            val productionYear = video.productionYear
            val country = video.country
            // A null country yields a null countryName, which is passed through unchanged.
            val countryName = country?.name
            val length = video.length
            // Rebuilt only when the context or the video id changes
            val onBookmarkToggle = remember(context, videoId) {
                { bookmarked: Boolean -> screen.toggleBookmark(context, videoId, isBookmarkedState, bookmarked) }
            }
            // Arguments are matched by position, so any reorder here must match VideoPage's
            // parameter order.
            screen.VideoPage(
                translatedName,
                originalName,
                brief,
                genreNames,
                ratingName,
                bannerUrl,
                imdbScore,
                trailerPlayUrl,
                playUrl,
                description,
                artists,
                productionYear,
                countryName,
                length,
                isBookmarked,
                onBookmarkToggle,
                video.serial
            )
        }
    }
}
