/*
 * Draws a focusable circular artist portrait with the artist's name and role beneath it. While the
 * card holds focus, it grows and gains a white ring. Focus state drives two animations that feed
 * the scale and border modifiers. Clicking opens the ArtistProductions screen through an Intent
 * carrying the artist's id and name.
 */
package ir.calrato.omidiptv.feature.vod.view.components

import android.content.Intent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import ir.calrato.omidiptv.data.vod.models.Artist
import ir.calrato.omidiptv.data.vod.models.Role
import ir.calrato.omidiptv.feature.vod.view.pages.ArtistProductions

/**
 * The default requester is remembered per call site, so callers pass their own only to move focus
 * here programmatically.
 */
@Composable
fun ArtistCard(
    artist: Artist,
    role: Role,
    requester: FocusRequester = remember { FocusRequester() },
    onClick: () -> Unit = {},
) {
    // Only onFocusChanged sets this, and both animations read it, so one focus change animates
    // scale and border together.
    var isFocused by remember { mutableStateOf(false) }
    var context = LocalContext.current
    // Unfocused cards are drawn at 90 percent size; scale affects drawing, not measurement, so
    // neighbours keep their spacing.
    val scale by animateFloatAsState(
        if (isFocused) {
            1.0f
        } else {
            0.9f
        },
        label = "",
    )
    // Animating between White and Transparent fades the ring in and out instead of snapping it on.
    val border by animateColorAsState(
        if (isFocused) {
            Color.White
        } else {
            Color.Transparent
        },
        label = "",
    )
    Column(
        modifier =
            Modifier
                .scale(scale)
                .focusRequester(
                    requester,
                ).onFocusChanged {
                    // With indication set to null there is no ripple, so scale and border are the
                    // only press and focus feedback.
                    isFocused = it.isFocused
                }.clickable(
                    interactionSource = MutableInteractionSource(),
                    indication = null,
                ) {
                    // The extra keys are plain strings, so renaming one here needs the same change
                    // wherever they are read.
                    val intent = Intent(context, ArtistProductions::class.java)
                    intent.putExtra("artistId", artist.id)
                    intent.putExtra("artistName", artist.name)
                    context.startActivity(intent)
                },
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Clip, background and border all use CircleShape, so the dark gray placeholder shown
        // while Coil loads the image lines up with the image and the ring.
        AsyncImage(
            model = artist.imageUrl,
            contentDescription = "Poster",
            modifier =
                Modifier
                    .size(
                        92.dp,
                    ).clip(CircleShape)
                    .background(Color.DarkGray, CircleShape)
                    .border(
                        3.dp,
                        border,
                        CircleShape,
                    ),
        )
        Text(artist.name, color = Color.White, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp))
        // The smaller gray role line sits under the name, and its bottom padding spaces the card
        // from what follows.
        Text(role.name, color = Color(0xFF9C9C9C), fontSize = 10.sp, modifier = Modifier.padding(bottom = 8.dp))
    }
}
