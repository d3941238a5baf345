/*
 * Renders one row of the custom channel list and wires edit and delete actions into
 * CustomChannels.CustomChannelItem. Editing writes the chosen channel into shared state and raises
 * the edit dialog flag, which the caller observes. Deleting opens a confirmation dialog that calls
 * the repository only on yes.
 */
package ir.calrato.omidiptv.feature.iptv.view.pages

import android.app.AlertDialog
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ir.calrato.omidiptv.data.iptv.models.IPTVChannel
import ir.calrato.omidiptv.feature.iptv.R

internal class CustomChannelItemContent(
    private val channels       : CustomChannels,
    private val selectedChannel: MutableState<IPTVChannel?>,
    private val showEditDialog: MutableState<Boolean>
)  : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // index must lie within customChannels, else the lookup throws.
        val channel         = channels.customChannels[index]

        // Remembered without keys, so the same lambda instance survives recomposition.
        val onEdit: (channel: IPTVChannel) -> Unit = remember {
            {
                selectedChannel.value = it
                showEditDialog.value = true
            }
        }
        // Asks for confirmation before removing the channel
        val onDelete: (channel: IPTVChannel) -> Unit = remember(channels) {
            {
                // channels doubles as the Context for the dialog; the id deleted comes from the
                // channel handed to the callback.
                AlertDialog.Builder(channels)
                    .setTitle(channels.getString(R.string.confirmation))
                    .setMessage(channels.getString(R.string.iptv_delete_custom_channel_confirm_message))
                    .setPositiveButton(channels.getString(R.string.yes)) { _, _ ->
                        channels.customChannelRepository.delete(it.id)
                    }
                    .setNegativeButton(channels.getString(R.string.no)) { _, _ ->  }
                    .create()
                    .show()
            }
        }

        channels.CustomChannelItem(
            channel  = channel,
            onEdit      = onEdit,
            onDelete    = onDelete
        )
    }
}
