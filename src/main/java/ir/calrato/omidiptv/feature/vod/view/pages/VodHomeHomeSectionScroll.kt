/*
 * Animates a lazy list to one item after first halting any scroll in progress.
 */
package ir.calrato.omidiptv.feature.vod.view.pages

import androidx.compose.foundation.gestures.stopScroll
import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.delay

internal class VodHomeHomeSectionScroll(
    private val lazyListState:LazyListState,
    private val index:Int
) {
    suspend fun scroll(){
        lazyListState.stopScroll()
        delay(10)
        // The offset of -140 leaves the item 140 pixels below the start of the list.
        lazyListState.animateScrollToItem(index, -140)
    }
}
