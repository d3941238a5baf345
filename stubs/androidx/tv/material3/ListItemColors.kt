// Stand-in for androidx.tv:tv-material (androidx.tv.material3), which no registry serves: the
// colours of a ListItem in its three states, as tv-material's ListItemColors keeps them.
package androidx.tv.material3

import androidx.compose.ui.graphics.Color

class ListItemColors(
    val containerColor: Color,
    val contentColor: Color,
    val focusedContainerColor: Color,
    val focusedContentColor: Color,
    val selectedContainerColor: Color,
    val selectedContentColor: Color,
)
