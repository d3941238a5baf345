package ir.calrato.omidiptv.feature.vod.view.pages

import android.content.Context
import androidx.compose.runtime.MutableState
import ir.calrato.omidiptv.data.vod.models.Video as VideoModel

internal class VideoBodyLoadEffect(private val screen: Video, private val context: Context, private val videoId: Long, private val videoState: MutableState<VideoModel?>, private val isBookmarkedState: MutableState<Boolean>) {
    /**
     * Hands this id and both states to the screen's loadData; must run inside a coroutine.
     */
    suspend fun load() {
        screen.loadData(this.context, this.videoId, this.videoState, this.isBookmarkedState)
    }
}
