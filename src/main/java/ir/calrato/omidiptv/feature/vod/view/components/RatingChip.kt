/*
 * Draws a rating string as a small grey badge with rounded corners, with the text centred in a
 * single row.
 */
package ir.calrato.omidiptv.feature.vod.view.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun RatingChip(rating: String) {
    // Background comes before padding, so the grey also fills the 3dp side padding. Height and
    // minimum width apply inside that padding, so an empty or one-character rating still gives a
    // chip at least 14 + 3 + 3 = 20dp wide and 20dp tall.
    Row(
        modifier = Modifier
            .background(
                color = Color(146, 146, 146, 255),
                shape = RoundedCornerShape(5.dp)
            )
            .padding(horizontal = 3.dp, vertical = 0.dp)
            .height(20.dp)  // Fixed small height
            .defaultMinSize(minWidth = 14.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 11sp text at the heaviest weight must fit the fixed 20dp row height.
        Text(
            text = rating,
            fontSize = 11.sp,
            fontWeight = FontWeight.Black
        )
    }
}
