package ir.calrato.omidiptv.feature.iptv.view.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.calrato.omidiptv.data.iptv.models.IPTVChannel

/**
 * One channel row of the player's channel menu. Choosing it plays the channel within the group it
 * is listed under, so next and previous then move through that group.
 */
@Composable
fun ChannelMenuItem(
    channel: IPTVChannel,
    groupTitle: String,
    modifier: Modifier,
    player: IptvPlayer,
) {
    var isFocused by remember { mutableStateOf(false) }

    Row(
        // The caller's modifier comes first: it carries the size, the scroll-on-focus handler and,
        // for the playing channel, the focus requester.
        modifier = modifier
            .onFocusChanged { isFocused = it.isFocused }
            .clickable { player.setChannelAndGroup(channel, groupTitle) }
            .background(if (isFocused) Color.White else Color.Transparent)
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Playlist channels have no number (-1), so only their title is shown.
        Text(
            text = if (channel.number == -1) channel.title.orEmpty() else "${channel.number} - ${channel.title}",
            color = if (isFocused) Color.Black else Color.White,
            fontSize = 14.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
