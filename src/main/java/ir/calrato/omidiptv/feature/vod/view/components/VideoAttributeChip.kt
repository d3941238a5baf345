/*
 * Draws one gray icon-and-text pair for a video attribute, followed by a fixed gap. It emits three
 * sibling elements with no container of its own, so the caller's layout decides how they line up.
 */
package ir.calrato.omidiptv.feature.vod.view.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun VideoAttributeChip(icon: ImageVector, value: String) {
    // Icon and text share the same opaque gray, so the pair reads as one unit.
    Icon(
        imageVector = icon,
        contentDescription = "",
        tint = Color(162, 162, 162, 255),
        modifier = Modifier
            .padding(start = 0.dp, top = 0.dp, end = 2.dp, bottom = 0.dp)
            .size(16.dp)
    )
    Text(
        text = value,
        color = Color(162, 162, 162, 255),
        fontSize = 10.sp
    )
    // This trailing 10dp gap separates the chip from whatever is placed after it.
    Spacer(modifier = Modifier.width(10.dp))
}
