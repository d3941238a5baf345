package ir.calrato.omidiptv.feature.vod.view.pages

import android.content.Context
import androidx.compose.runtime.snapshots.SnapshotStateList
import ir.calrato.omidiptv.data.vod.models.Genre

internal class VodHomeGenresSectionFetch(
    private val home: VodHome,
    private val context: Context,
    val genres: SnapshotStateList<Genre>
){
    /**
     * All loading is delegated to the activity's loadGenres with this context and list.
     */
    fun load(){
        home.loadGenres(context,genres)
    }
}
