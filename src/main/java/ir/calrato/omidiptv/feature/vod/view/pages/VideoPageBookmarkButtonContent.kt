/*
 * Fills a bookmark toggle row with an icon and a text label, both chosen from one flag. A
 * bookmarked video shows a close icon and the remove label. Otherwise it shows an outlined
 * bookmark and the add label.
 */
package ir.calrato.omidiptv.feature.vod.view.pages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.BookmarkBorder
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ir.calrato.omidiptv.feature.vod.R

/**
 * The flag is fixed for each instance, so showing a changed bookmark state needs a new instance.
 */
internal class VideoPageBookmarkButtonContent(private val isBookmarked: Boolean) {
    @Composable
    fun RowScope.Content() {
        Icon(
            imageVector = if (isBookmarked) Icons.Rounded.Close else Icons.Rounded.BookmarkBorder,
            contentDescription = "",
            modifier = Modifier.size(24.dp)
        )
        val label = if (isBookmarked) {
            stringResource(R.string.vod_remove_from_bookmarks)
        } else {
            stringResource(R.string.vod_add_to_bookmarks)
        }
        Text(text = label)
    }
}
