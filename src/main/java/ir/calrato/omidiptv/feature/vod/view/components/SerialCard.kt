/*
 * Renders a focusable poster card for one serial: focus drives an animated scale and border, and a
 * click opens the serial's detail activity. One remembered focus flag feeds both animations, so
 * they move together. The poster carries a small series label in its corner, with the translated
 * name beneath.
 */
package ir.calrato.omidiptv.feature.vod.view.components

import android.content.Intent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import ir.calrato.omidiptv.data.vod.models.Serial
import ir.calrato.omidiptv.feature.vod.R

@Composable
fun SerialCard(
    modifier: Modifier = Modifier,
    serial: Serial,
    onClick: () -> Unit = {},
    onFocus: () -> Unit = {},
) {
    val context = LocalContext.current
    // Remembered across recompositions and written only by the focus callback below.
    var isFocused by remember { mutableStateOf(false) }

    // Unfocused cards draw at 90% and grow to full size on focus; scale affects drawing only, so
    // neighbouring cards do not shift.
    val scale by animateFloatAsState(targetValue = if (isFocused) 1f else 0.9f, label = "")
    val borderColor by animateColorAsState(
        targetValue = if (isFocused) Color.White else Color.Transparent,
        label = ""
    )

    // Paired with the null indication below, so clicks show no ripple; the only visual feedback is
    // the scale and the border.
    val interactionSource = MutableInteractionSource()

    Column(
        modifier = modifier
            .scale(scale)
            .onFocusChanged {
                isFocused = it.isFocused
                // Fires on every focus gain, not only the first.
                if (isFocused) onFocus.invoke() else Unit
            }
            .clickable(interactionSource = interactionSource, indication = null, onClick = {
                context.startActivity(
                    Intent(
                        context,
                        ir.calrato.omidiptv.feature.vod.view.pages.Serial::class.java
                    ).apply {
                        // The detail activity must read the id under this same "serialId" key.
                        putExtra("serialId", serial.id)
                    })
            }),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The border wraps the whole Box, poster and label alike, with the same 12dp rounding the
        // poster is clipped to.
        Box(
            modifier = Modifier
                .border(3.dp, borderColor, shape = RoundedCornerShape(12.dp))
        ) {
            // The dark gray background shows while the image loads or if none arrives.
            AsyncImage(
                model = serial.posterUrl,
                contentDescription = "Poster",
                modifier = Modifier
                    .size(124.dp, 165.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.DarkGray)
            )

            // Declared after the image, so the Box stacks it over the poster's top-start corner;
            // the outer padding insets the pill 6dp, and the inner padding spaces the text within
            // it.
            Text(
                text = stringResource(id = R.string.series),
                modifier = Modifier
                    .padding(6.dp)
                    .background(
                        color = Color(0, 0, 0, 120),
                        shape = RoundedCornerShape(6.dp)
                    )
                    .padding(horizontal = 4.dp, vertical = 0.dp),
                color = Color.White,
                fontSize = 9.sp
            )
        }

        Text(
            text = serial.translatedName,
            modifier = Modifier.padding(start = 0.dp, top = 4.dp, end = 0.dp, bottom = 8.dp),
            color = Color.White,
            fontSize = 12.sp
        )
    }
}
