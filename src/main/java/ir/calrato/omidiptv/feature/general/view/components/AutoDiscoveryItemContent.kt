/*
 * Draws one row of a TV list of auto-discovery destinations, taking the destination at the given
 * index from the class's list. The list's item content calls invoke with its scope and index.
 * Clicking a row passes the destination, its name and its uri to onSelect, then calls onDismiss.
 * Only the row at index 0 is bound to firstItemFr, so a caller can put focus on the first row.
 */
package ir.calrato.omidiptv.feature.general.view.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.tv.material3.Icon
import androidx.tv.material3.ListItem
import androidx.tv.material3.ListItemDefaults
import androidx.tv.material3.Text

import ir.calrato.omidiptv.feature.general.dataholder.AutoDiscoveryDestination

class AutoDiscoveryItemContent(
    private val items: List<AutoDiscoveryDestination>,
    private val onSelect: (AutoDiscoveryDestination, String, String?) -> Unit,
    private val onDismiss: () -> Unit,
    private val firstItemFr: FocusRequester,
) {
    // Kotlin takes no @Composable extension function type as a supertype, so the list's item
    // content calls this with its LazyItemScope.
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or this lookup throws IndexOutOfBoundsException.
        val source = items[index]

        val colors =
            ListItemDefaults.colors(
                contentColor = Color(100, 100, 100, 255),
            )

        // Selecting a destination reports it and then closes the dialog.
        val onClick =
            remember(onSelect, source, onDismiss) {
                {
                    // The uri may be null and is passed on as is, while the overline below shows
                    // empty text for null.
                    onSelect(source, source.name, source.uri)
                    onDismiss()
                }
            }

        ListItem(
            selected = false,
            onClick = onClick,
            headlineContent = { Text(source.name) },
            modifier =
                if (index == 0) {
                    // Only index 0 gets the requester, so requesting focus on firstItemFr lands on
                    // the first destination.
                    Modifier.focusRequester(firstItemFr)
                } else {
                    Modifier
                },
            overlineContent = { Text(source.uri.orEmpty()) },
            leadingContent = {
                Icon(
                    imageVector = Icons.Default.ArrowForward,
                    contentDescription = null,
                    tint = Color.Unspecified,
                )
            },
            colors = colors,
        )
    }
}
