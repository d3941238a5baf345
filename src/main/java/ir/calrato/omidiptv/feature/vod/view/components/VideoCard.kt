/*
 * Renders a focusable poster card for one video in a grid. Focus changes drive an animated scale
 * and border, and a click starts the Video page activity with the video's id. Focus state is held
 * only inside the composable, and focus gains are passed to the caller through onFocus.
 */
package ir.calrato.omidiptv.feature.vod.view.components

import android.content.Intent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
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
import ir.calrato.omidiptv.data.vod.models.Video
import ir.calrato.omidiptv.feature.vod.R

@Composable
fun VideoCard(
    modifier: Modifier = Modifier,
    video: Video,
    onClick: () -> Unit = {},
    onFocus: () -> Unit = {},
) {
    val context = LocalContext.current
    // Set from onFocusChanged and read by both animations. The card grows and shows a white border
    // only while it holds focus.
    var isFocused by remember { mutableStateOf(false) }

    // Animates between 0.9 unfocused and 1.0 focused. For example, the 124x165 dp poster draws at
    // about 111.6x148.5 dp when unfocused. Scaling changes only drawing, not layout size, so
    // neighbouring cards do not move.
    val scale by animateFloatAsState(
        targetValue = if (isFocused) 1f else 0.9f,
        label = ""
    )

    // Fading to transparent instead of removing the border keeps the box the same size whether
    // focused or not.
    val borderColor by animateColorAsState(
        targetValue = if (isFocused) Color.White else Color.Transparent,
        label = ""
    )

    val interactionSource = MutableInteractionSource()

    // onFocusChanged sits before clickable in the chain so that it sees the focus of the focus
    // target that clickable adds. The click opens the Video page and passes video.id under the key
    // "videoId".
    Column(
        modifier = modifier
            .scale(scale)
            .onFocusChanged {
                isFocused = it.isFocused
                // onFocus runs only when focus is gained, not when it is lost.
                if (isFocused) {
                    onFocus()
                }
            }
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = {
                    val intent = Intent(
                        context,
                        ir.calrato.omidiptv.feature.vod.view.pages.Video::class.java
                    )
                    intent.putExtra("videoId", video.id)
                    context.startActivity(intent)
                }
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Top-start alignment places the label over the poster's top-left corner.
        Box(
            modifier = Modifier
                .border(
                    width = 3.dp,
                    color = borderColor,
                    shape = RoundedCornerShape(12.dp)
                ),
            contentAlignment = Alignment.TopStart
        ) {
            AsyncImage(
                model = video.posterUrl,
                contentDescription = "Poster",
                modifier = Modifier
                    .size(width = 124.dp, height = 165.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.DarkGray)
            )

            // The outer 6 dp padding offsets the badge from the poster edge. The inner 4 dp
            // horizontal padding sits inside the translucent background.
            Text(
                text = stringResource(R.string.movie),
                color = Color.White,
                fontSize = 9.sp,
                modifier = Modifier
                    .padding(6.dp)
                    .background(Color.Black.copy(alpha = 0.47f), shape = RoundedCornerShape(6.dp))
                    .padding(horizontal = 4.dp, vertical = 0.dp)
            )
        }

        Text(
            text = video.translatedName,
            color = Color.White,
            fontSize = 12.sp,
            modifier = Modifier.padding(top = 4.dp, bottom = 8.dp)
        )
    }
}
