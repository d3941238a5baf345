/*
 * Pause-or-dispose result for a lifecycle resume/pause effect, whose callback does no work when
 * the lifecycle pauses or the effect leaves.
 */
package ir.calrato.omidiptv.feature.vod.view.pages

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

class VodHomeBookmarkSectionPauseEffect(
    private val scope: LifecycleResumePauseEffectScope) : LifecyclePauseOrDisposeEffectResult {
        override fun runPauseOrOnDisposeEffect() {

        }

}
