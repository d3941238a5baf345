/*
 * Copies a list of bookmarked videos into the observable productions list, and sets isNotFoundData
 * when that list is empty.
 */
package ir.calrato.omidiptv.feature.vod.view.pages

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import ir.calrato.omidiptv.data.vod.models.Production
import ir.calrato.omidiptv.data.vod.models.Video

internal class VodHomeBookmarkSectionLoadData(
    val prods:List<Video>,
    val productions: SnapshotStateList<Production>,
    val isNotFoundData:MutableState<Boolean>
) {
    fun load(){
        if (prods.isEmpty()){
            isNotFoundData.value = true
        }
        // Items are appended after whatever productions already holds.
        prods.forEach {
            productions.add(it)
        }
    }
}
