package ir.calrato.omidiptv.feature.vod.view.pages

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/**
 * Content of one side-rail button: the icon, and the name beside it while the rail is expanded.
 * The selected section's item is drawn in the primary colour.
 */
@Composable
fun VodHomeNavItemContent(
    selected: Boolean,
    icon: ImageVector,
    expanded: Boolean,
    name: String
) {
    val color = if (selected) MaterialTheme.colorScheme.primary else Color.White
    // The name is the description, since the collapsed rail shows the icon alone.
    Icon(
        imageVector = icon,
        contentDescription = name,
        tint = color,
        modifier = Modifier.size(24.dp)
    )
    // Collapsed, the rail is 50dp wide: room for the icon only.
    if (expanded) {
        Spacer(modifier = Modifier.width(8.dp))
        Text(name, color = color, maxLines = 1)
    }
}
