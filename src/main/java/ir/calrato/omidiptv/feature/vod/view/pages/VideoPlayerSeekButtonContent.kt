/*
 * Holds the icon-only content for the seek buttons, each a composable lambda with a RowScope
 * receiver so it can be passed as a button's content slot.
 */
package ir.calrato.omidiptv.feature.vod.view.pages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Forward30
import androidx.compose.material.icons.rounded.Replay30
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Contents of the seek-back and seek-forward text buttons.
object VideoPlayerSeekButtonContent {
    /**
     * Shows the rounded Replay30 icon at its default size, with no modifier and no text beside it.
     */
    internal val seekBack: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Replay30,
            contentDescription = ""
        )
    }

    /**
     * Forward counterpart of seekBack, also icon only.
     */
    internal val seekForward: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Forward30,
            contentDescription = ""
        )
    }
}
