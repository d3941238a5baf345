/*
 * Shows the channel groups as rows of cards and starts the player or the custom channel settings
 * from them. onCreate gives the shared ApiClient its server address and sets the Compose content.
 * Body's LaunchedEffect then calls loadData, which refills the groups and errors state lists, and
 * changes to those lists redraw the screen. onRestart raises reloadKey, which restarts that effect
 * so the service is asked again. A group is shown under the name getFinalGroupName gives it, and
 * openChannel sends that same name and the channel id to the player.
 */
package ir.calrato.omidiptv.feature.iptv.view.pages

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.preference.PreferenceManager
import ir.calrato.omidiptv.core.ui.theme.OmidiptvTheme
import ir.calrato.omidiptv.data.iptv.ApiClient
import ir.calrato.omidiptv.data.iptv.models.IPTVChannel
import ir.calrato.omidiptv.data.iptv.services.IptvChannelService
import ir.calrato.omidiptv.feature.iptv.R
import ir.calrato.omidiptv.utility.LocaleHelper

/**
 * The live TV browser, opened from the home menu: one row per channel group from
 * IptvChannelService, each channel a card that opens IptvPlayer on it, and a settings row that
 * leads to CustomChannels.
 */
class IptvActivity : ComponentActivity() {

    /**
     * The non-empty groups in the service's order, each under the display name IptvPlayer keys its
     * groups by, so GROUP_TITLE finds the same group there.
     */
    private val groups = mutableStateListOf<Pair<String, List<IPTVChannel>>>()
    /**
     * Messages the service returns along with the groups. When there are any, they are shown
     * together in one red block above the groups, and each load replaces them all.
     */
    private val errors = mutableStateListOf<String>()
    /**
     * Raised on every return to this screen, so channels and playlists changed in CustomChannels
     * and bookmarks changed in the player are loaded again.
     */
    private val reloadKey = mutableIntStateOf(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The shared ApiClient gets the stored server address before the first load, as in
        // IptvPlayer.
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(baseContext)
        // The fallback address is used only when nothing is stored under server_address.
        ApiClient.INSTANCE.setServerAddress(sharedPref.getString("server_address", "http://your_domain:8080")!!)

        enableEdgeToEdge()
        setContent {
            OmidiptvTheme {
                Body()
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        // onRestart runs only when the activity comes back after being stopped, not when it is
        // first created, so the first load comes from the effect's first launch with key 0.
        // Raising the key, for example from 0 to 1, cancels that effect and launches it again.
        reloadKey.intValue++
    }

    override fun attachBaseContext(newBase: Context) {
        // The base context becomes the one LocaleHelper.onAttach returns rather than newBase
        // itself, so string lookups in this activity go through it.
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase))
    }

    private suspend fun loadData() {
        // This runs in the effect's coroutine, and each load builds a new service from the base
        // context.
        val (groupedChannels, errorMessages) = IptvChannelService(baseContext, false).getGroupedChannels()
        // Clearing first replaces the last load's rows instead of adding to them, so a reload
        // after onRestart does not show a group twice.
        groups.clear()
        for ((group, channels) in groupedChannels) {
            // The bookmarks group can be left empty when its channels are gone from every source.
            if (channels.isNotEmpty()) {
                groups.add(getFinalGroupName(group.name) to channels)
            }
        }
        errors.clear()
        errors.addAll(errorMessages)
    }

    /**
     * The same display names as IptvPlayer's getFinalGroupName, which looks GROUP_TITLE up among
     * them.
     */
    private fun getFinalGroupName(rawGroupTitle: String): String {
        // Maps the service's reserved group keys to translated labels. Any other title, such as a
        // group name taken from a playlist, is returned unchanged.
        return when (rawGroupTitle) {
            "__UNGROUPED__" -> getString(R.string.iptv_ungrouped_channels)
            "__BOOKMARKED_CHANNELS__" -> getString(R.string.iptv_bookmarks)
            "__ALL__" -> getString(R.string.iptv_all_channels)
            "__CUSTOM_CHANNELS__" -> getString(R.string.iptv_custom_channels)

            else -> rawGroupTitle
        }
    }

    private fun openChannel(channel: IPTVChannel, groupTitle: String) {
        // The player gets the group's display name and the channel id, not the channel object. For
        // example, a channel with id 42 in the bookmarks group sends the bookmarks label and 42.
        val intent = Intent(this, IptvPlayer::class.java)
        intent.putExtra(IptvPlayer.GROUP_TITLE, groupTitle)
        intent.putExtra(IptvPlayer.CHANNEL_ID, channel.id)
        startActivity(intent)
    }

    @Composable
    fun Body() {
        // Each group is one item that holds its header and a LazyRow. The column scrolls down
        // through the groups, and each row scrolls sideways through its channels. The title is the
        // first item and the settings entry is the last.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(8, 16, 22))
                .padding(48.dp, 32.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                Text(
                    text = stringResource(id = R.string.iptv_browse_title),
                    color = Color.White,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            if (errors.isNotEmpty()) {
                item {
                    Text(
                        text = errors.joinToString("\n"),
                        color = Color(255, 138, 128),
                        fontSize = 12.sp
                    )
                }
            }
            // Reading the state list here makes the column redraw when loadData clears and refills
            // it.
            groups.forEach { (groupTitle, channels) ->
                item {
                    GroupHeader(groupTitle)
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Every card uses the same channel picture; only the label changes from
                        // card to card.
                        items(channels.size) { index ->
                            val channel = channels[index]
                            // Playlist channels have no number (-1), so only their title is shown.
                            ImageCard(
                                imageId = R.drawable.ip_tv_channel2,
                                text = if (channel.number == -1) channel.title.orEmpty() else "${channel.number} - ${channel.title}",
                                onClick = { openChannel(channel, groupTitle) }
                            )
                        }
                    }
                }
            }
            item {
                GroupHeader(stringResource(id = R.string.settings))
                ImageCard(
                    imageId = R.drawable.settings,
                    text = stringResource(id = R.string.iptv_custom_channels_configuration),
                    onClick = { startActivity(Intent(this@IptvActivity, CustomChannels::class.java)) }
                )
            }
        }
        // It launches once on entry with key 0 and again each time reloadKey changes. A load still
        // running is cancelled when Body leaves the composition.
        LaunchedEffect(reloadKey.intValue) {
            loadData()
        }
    }

    @Composable
    fun GroupHeader(title: String) {
        Text(
            text = title,
            modifier = Modifier.padding(bottom = 6.dp),
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
    }

    @Composable
    fun ImageCard(imageId: Int, text: String, onClick: () -> Unit) {
        // Drawn through a bitmap, since painterResource takes only vector and raster images.
        val image = remember(imageId) {
            ContextCompat.getDrawable(this, imageId)!!.toBitmap().asImageBitmap()
        }
        Card(
            onClick = onClick,
            modifier = Modifier.width(160.dp)
        ) {
            Column {
                Image(
                    bitmap = image,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(90.dp),
                    contentScale = ContentScale.Crop
                )
                // A single line with an ellipsis keeps every card the same height, however long
                // the channel name is.
                Text(
                    text = text,
                    modifier = Modifier.padding(8.dp),
                    fontSize = 14.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
