package ir.calrato.omidiptv.feature.vod.view.pages

import android.content.Context
import androidx.compose.runtime.snapshots.SnapshotStateList
import ir.calrato.omidiptv.data.vod.models.Genre

internal class VodHomeGenresSectionFetch(
    private val context: Context,
    val genres: SnapshotStateList<Genre>
){
    /**
     * All loading is delegated to genresSectionLoadData1 with this context and list.
     */
    fun load(){
        genresSectionLoadData1(context,genres)
    }
}
