/*
 * Holds the watch button's content as a composable lambda with a RowScope receiver, so its
 * children are laid out side by side in the button's row.
 */
package ir.calrato.omidiptv.feature.vod.view.pages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ir.calrato.omidiptv.feature.vod.R

// Content of the "watch" elevated button.
object VideoWatchButtonContent {
    /**
     * A 24 dp play icon followed by the vod_watch string, which is looked up from resources each
     * time this content composes.
     */
    internal val watch: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.PlayArrow,
            contentDescription = "",
            modifier = Modifier.size(24.dp)
        )
        Text(
            text = stringResource(R.string.vod_watch)
        )
    }
}
