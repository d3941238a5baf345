/*
 * Waits 10 ms, then animates the page scroll to the top, suspending until it finishes.
 */
package ir.calrato.omidiptv.feature.vod.view.pages

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.delay

internal class VideoPageScrollEffect(private val pageScrollState: ScrollState) {
    suspend fun scroll() {
        delay(10L)
        this.pageScrollState.animateScrollTo(value = 0)
    }
}
