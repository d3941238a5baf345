/*
 * Renders one genre as a focusable, clickable tile made of a poster image and a name label. A
 * local focus flag drives two animations: the whole tile scales from 0.9 to 1 and the poster
 * border fades from transparent to white. Selecting the tile opens the GenreProductions activity
 * and passes the genre's name and id as extras.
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import ir.calrato.omidiptv.data.vod.models.Genre
import ir.calrato.omidiptv.feature.vod.view.pages.GenreProductions

@Composable
fun GenreCard(
    genre : Genre,
    requester : FocusRequester = remember { FocusRequester() },
    onClick : () -> Unit = {}
) {
    // Set only by onFocusChanged and starts false, so the tile is drawn small and without a border
    // until it first receives focus.
    var isFocused by remember { mutableStateOf(false) }

    // Applies to the whole column, so an unfocused 190x107 dp poster is drawn at about 171x96 dp
    // and animates up to full size on focus.
    val scale by animateFloatAsState(
        targetValue = if (isFocused) 1f else .9f,
        label = ""
    )
    // Transparent still reserves the 3 dp border around the poster, so gaining focus changes only
    // the color and not the layout.
    val border by animateColorAsState(
        targetValue = if (isFocused) Color.White else Color.Transparent,
        label = ""
    )

    // Read here during composition because the click lambda below runs outside composition, where
    // CompositionLocals cannot be read.
    val context = LocalContext.current

    // focusRequester and onFocusChanged sit before clickable so they act on the focus target that
    // clickable creates; with indication set to null there is no ripple, and the scale and border
    // are the only visual feedback.
    Column (
        modifier = Modifier
            .scale(scale)
            .focusRequester(requester)
            .onFocusChanged { isFocused = it.isFocused }
            .clickable (
                interactionSource = MutableInteractionSource(),
                indication = null
            ){
                // The receiving activity has to read the same "genreName" and "genreId" keys.
                context.startActivity(Intent(context, GenreProductions::class.java).apply {
                    putExtra("genreName", genre.name)
                    putExtra("genreId", genre.id)
                })
            },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Coil loads the poster from genre.imageUrl asynchronously; the dark gray background shows
        // while it loads or if it fails.
        AsyncImage(
            model = genre.imageUrl,
            contentDescription = "Poster",
            modifier = Modifier
                .size(190.dp, 107.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Color.DarkGray, RoundedCornerShape(12.dp))
                .border(3.dp, border, RoundedCornerShape(12.dp))
        )
        Text(
            genre.name,
            color = Color.White,
            fontSize = 14.sp,
            modifier = Modifier.padding(top = 4.dp, bottom = 8.dp)
        )
    }
}
