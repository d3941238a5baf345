/*
 * Asks the given FocusRequester to move input focus to its attached composable.
 */
package ir.calrato.omidiptv.feature.vod.view.pages

import androidx.compose.ui.focus.FocusRequester

internal class VideoPageFocusEffect(private val focusRequester: FocusRequester) {
    suspend fun request() {
        this.focusRequester.requestFocus()
    }
}
