/*
 * Draws a small yellow rounded chip with a heavy black IMDb label and the score beside it.
 */
package ir.calrato.omidiptv.feature.vod.view.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The IMDb score beside the rating chip: IMDb's yellow label and the score, at the rating chip's
 * 20dp height so the two line up.
 */
@Composable
fun ImdbChip(imdbScore: Float) {
    // The background comes before the padding, so the yellow also fills the 4dp side padding. The
    // height comes after it, and with no vertical padding the chip is exactly 20dp tall.
    Row(
        modifier = Modifier
            .background(
                color = Color(0xFFF5C518),
                shape = RoundedCornerShape(5.dp)
            )
            .padding(horizontal = 4.dp, vertical = 0.dp)
            .height(20.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // FontWeight.Black is heavier than the score's Bold, which sets the label apart from the
        // number.
        Text(
            text = "IMDb",
            color = Color.Black,
            fontSize = 11.sp,
            fontWeight = FontWeight.Black
        )
        // A 4dp gap separates the label from the score. A whole-number score such as 8f prints as
        // "8.0".
        Spacer(modifier = Modifier.width(4.dp))
        // 7.8f shows as "7.8".
        Text(
            text = imdbScore.toString(),
            color = Color.Black,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
