/*
 * Draws the screen's Body composable and adds nothing of its own.
 */
package ir.calrato.omidiptv.feature.vod.view.pages

import androidx.compose.runtime.Composable

internal class VideoOnCreateContent(private val screen: Video) {
    @Composable
    fun Content() {
        this.screen.Body()
    }
}
