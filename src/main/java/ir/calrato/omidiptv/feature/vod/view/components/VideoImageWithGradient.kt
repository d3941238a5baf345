/*
 * Loads the image at url with Coil and, once it is drawn, paints three gradients of one color over
 * it: a bottom fade, a side fade and a diagonal fade. Gradient positions are fixed pixel
 * coordinates and are not scaled to the measured size.
 */
package ir.calrato.omidiptv.feature.vod.view.components

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.LayoutDirection
import coil.compose.AsyncImage
import coil.request.ImageRequest
import ir.calrato.omidiptv.feature.vod.R

/* ------------------------------------------------
        Gradient overlay positions depend on the layout direction (rtl or ltr)
   --------------------------------------------------*/


@Composable
fun VideoImageWithGradient(
    url: String,
    modifier: Modifier = Modifier,
    color: Color = MaterialTheme.colorScheme.surface

) {
    val layoutDirection = LocalLayoutDirection.current
    val context = LocalContext.current
    val imageRequest = ImageRequest.Builder(context)
        .data(url)
        .crossfade(true)
        .build()

    // Keyed on layoutDirection and color, so drawWithContent keeps the same lambda across
    // recompositions and gets a new one only when either value changes.
    val gradient = remember<ContentDrawScope.() -> Unit>(layoutDirection, color) {
        {
            // The image is drawn first so that each following drawRect paints over it.
            drawContent()
            // endY keeps its default, so the fade runs from y=600 to the bottom edge, and the
            // clamped start color keeps everything above 600 transparent.
            drawRect(
                brush = Brush.verticalGradient(
                    colors = listOf(Color.Transparent, color),
                    startY = 600.0f
                )
            )

            // Left to right, the fade is solid up to x=300 and clear from x=1000. Right to left it
            // is mirrored: solid from x=1620 and clear below x=920.
            drawRect(
                brush = Brush.horizontalGradient(
                    colors = listOf(color, Color.Transparent),
                    startX = if (layoutDirection == LayoutDirection.Rtl) 1620f else 300f,
                    endX = if (layoutDirection == LayoutDirection.Rtl) 920f else 1000f
                )
            )
            // Diagonal fade from (500,500) to (1000,0), or from (1420,500) to (920,0) when laid
            // out right to left.
            drawRect(
                brush = Brush.linearGradient(
                    colors = listOf(color, Color.Transparent),
                    start = Offset(
                        if (layoutDirection == LayoutDirection.Rtl) 1420f
                        else 500f, 500f
                    ),
                    end = Offset(
                        if (layoutDirection == LayoutDirection.Rtl) 920f
                        else 1000f, 0f
                    )
                )
            )

        }


    }
    AsyncImage(
        model = imageRequest,
        modifier = modifier
            .fillMaxSize()
            .drawWithContent(gradient),
        contentDescription = "",
        contentScale = ContentScale.FillWidth,
        placeholder = painterResource(id = R.drawable.image_placeholder)
    )
}
