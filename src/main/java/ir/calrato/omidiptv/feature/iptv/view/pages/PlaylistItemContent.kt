/*
 * Renders one row of the playlist list in the same way as the custom channel row. Edit stores the
 * playlist in shared state and raises the edit-playlist dialog flag. Delete asks for confirmation
 * and removes the playlist through playlistRepository only when yes is pressed.
 */
package ir.calrato.omidiptv.feature.iptv.view.pages

import android.app.AlertDialog
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import ir.calrato.omidiptv.data.iptv.models.IptvM3uPlaylist
import ir.calrato.omidiptv.feature.iptv.R

internal class PlaylistItemContent(
    private val channels       : CustomChannels,
    private val selectedPlaylist: MutableState<IptvM3uPlaylist?>,
    private val showEditPlaylistDialog: MutableState<Boolean>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // index must be within channels.playlists, otherwise the lookup throws.
        val playlist        = channels.playlists[index]

        // Keyless remember keeps one lambda across recompositions, so PlaylistItem receives a
        // stable callback.
        val onEdit: (playlist: IptvM3uPlaylist) -> Unit = remember {
            {
                selectedPlaylist.value = it
                showEditPlaylistDialog.value = true
            }
        }
        // Asks for confirmation before removing the playlist
        val onDelete: (playlist: IptvM3uPlaylist) -> Unit = remember(channels) {
            {
                // channels serves as the dialog's Context and string source; the no button only
                // dismisses, and the id deleted is that of the playlist passed to the callback.
                AlertDialog.Builder(channels)
                    .setTitle(channels.getString(R.string.confirmation))
                    .setMessage(channels.getString(R.string.iptv_delete_custom_playlist_confirm_message))
                    .setPositiveButton(channels.getString(R.string.yes)) { _, _ ->
                        channels.playlistRepository.delete(it.id)
                    }
                    .setNegativeButton(channels.getString(R.string.no)) { _, _ ->  }
                    .create()
                    .show()
            }
        }

        channels.PlaylistItem(
            playlist = playlist,
            onEdit = onEdit,
            onDelete = onDelete
        )
    }
}
