/*
 * Appends each loaded genre, in order, to the observable genres list and keeps the entries it
 * already held.
 */
package ir.calrato.omidiptv.feature.vod.view.pages

import androidx.compose.runtime.snapshots.SnapshotStateList
import ir.calrato.omidiptv.data.vod.models.Genre

internal class VodHomeGenresSectionLoadData(
    private val loadedGenres:List<Genre>,
    val genres: SnapshotStateList<Genre>,
) {
    fun load(){
        loadedGenres.forEach {
            genres.add(it)
        }
    }
}
