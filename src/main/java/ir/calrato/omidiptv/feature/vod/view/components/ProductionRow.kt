/*
 * Shows a titled, horizontally scrolling row of video and serial cards, optionally ending with a
 * "more" tile, built for remote-control focus navigation. Whenever any card or the tile gains
 * focus, ProductionRow tells the row's focus requester to save that child and then calls
 * onItemFocused, so the row's focus restorer can return to the same child when focus comes back
 * into the row. MoreButton keeps its own focus flag, which drives its scale and border animations.
 */
package ir.calrato.omidiptv.feature.vod.view.components

import android.content.Context
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import ir.calrato.omidiptv.data.vod.models.Production
import ir.calrato.omidiptv.data.vod.models.Serial
import ir.calrato.omidiptv.data.vod.models.Video
import ir.calrato.omidiptv.feature.vod.R

// focusRestorer and saveFocusedChild are still experimental in Compose UI.
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun ProductionRow(
    modifier: Modifier = Modifier,
    context: Context,
    header: String,
    productions: List<Production>,
    showMoreButton: Boolean = false,
    onMoreButtonClick: () -> Unit = {},
    onItemFocused: () -> Unit = {}
) {
    // Both requesters are remembered so the same objects survive recomposition; the saved focused
    // child lives in lazyRowRequester and would be lost if it were recreated.
    val (lazyRowRequester, firstItemRequester) = remember { FocusRequester.createRefs() }
    // focusGroup groups the header and the row for focus traversal, so directional moves treat
    // them as one unit.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .focusGroup()
    ) {
        Text(
            modifier = Modifier.padding(
                top = 0.dp,
                bottom = 2.dp,
                start = 8.dp
            ),
            text = header,
            fontSize = 30.sp,
            color = Color.White
        )

        // The requester sits before focusRestorer on the same LazyRow, so saveFocusedChild on
        // lazyRowRequester records which card inside this row had focus, and focusRestorer uses
        // that record when focus re-enters the row.
        LazyRow(
            modifier = Modifier
                .focusRequester(lazyRowRequester)
                .focusRestorer(),
        ) {
            itemsIndexed(items = productions) { index, production ->
                // The first card is the entry point when focus moves into the row
                val cardModifier = if (index == 0) Modifier.focusRequester(firstItemRequester) else Modifier

                // A production that is neither Video nor Serial emits nothing for its slot, but it
                // still counts toward the index, so index 0 keeps the first-item requester either
                // way.
                when (production) {
                    is Video -> VideoCard(
                        modifier = cardModifier,
                        video = production,
                        onFocus = {
                            lazyRowRequester.saveFocusedChild()
                            onItemFocused()
                        }
                    )

                    is Serial -> SerialCard(
                        modifier = cardModifier,
                        serial = production,
                        onFocus = {
                            lazyRowRequester.saveFocusedChild()
                            onItemFocused()
                        }
                    )
                }
            }

            // The tile is appended after all productions, so with three productions it is the
            // fourth item; with an empty list it is the only item.
            if (showMoreButton) {
                item {
                    MoreButton(
                        context = context,
                        onClick = {
                            onMoreButtonClick()
                        },
                        onFocus = {
                            lazyRowRequester.saveFocusedChild()
                            onItemFocused()
                        }
                    )
                }
            }
        }
    }
}

/**
 * When no requester is passed, as in ProductionRow, each call site remembers its own
 * FocusRequester.
 */
@Composable
fun MoreButton(
    context: Context,
    requester: FocusRequester = remember { FocusRequester() },
    onClick: () -> Unit = {},
    onFocus: () -> Unit = {}
) {
    val isFocused = remember { mutableStateOf(false) }
    // Unfocused, the tile shrinks to 90 percent and animates back to full size when it gains
    // focus.
    val scale = animateFloatAsState(
        targetValue = if (isFocused.value) 1f else 0.9f,
        label = ""
    )
    // The border always has its 3 dp width and only fades to transparent, so gaining focus changes
    // the colour but not the layout.
    val borderColor = animateColorAsState(
        targetValue = if (isFocused.value) Color.White else Color.Transparent,
        label = ""
    )
    // The click has no indication, so the only visible focus feedback is the scale and border
    // change.
    Column(
        modifier = Modifier
            .scale(scale.value)
            .focusRequester(requester)
            .onFocusChanged {
                isFocused.value = it.isFocused
                // This callback fires on every focus change, but onFocus runs only on the change
                // to focused, not on the loss of focus.
                if (isFocused.value) onFocus()
            }
            .clickable(
                interactionSource = MutableInteractionSource(),
                indication = null
            ) { onClick() },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Clipping before the background keeps the gray fill inside the 12 dp rounded corners, and
        // the border is drawn on the same shape.
        Column(
            modifier = Modifier
                .size(width = 124.dp, height = 165.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Color.DarkGray)
                .border(
                    width = 3.dp,
                    color = borderColor.value,
                    shape = RoundedCornerShape(12.dp)
                ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "...",
                fontSize = 50.sp,
                color = Color.White
            )
        }
        // The label is read from the feature's string resources through the passed context on each
        // composition.
        Text(
            modifier = Modifier.padding(
                top = 4.dp,
                bottom = 8.dp
            ),
            text = ContextCompat.getString(context, R.string.vod_more),
            fontSize = 12.sp,
            color = Color.White
        )
    }
}
