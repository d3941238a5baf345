/*
 * Shows a white 30sp header above a horizontally scrolling row with one ArtistCard for each
 * VideoArtist, passing along its artist and role.
 */
package ir.calrato.omidiptv.feature.vod.view.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

import ir.calrato.omidiptv.data.vod.models.VideoArtist

@Composable
fun ArtistRow(
    header: String,
    videoArtists: List<VideoArtist>,
) {


    Column(modifier = Modifier.fillMaxWidth()) {
        Text(header, color = Color.White, fontSize = 30.sp)
        LazyRow {
            // The key joins artist id and role id, so the same artist in two roles stays distinct:
            // artist 7 as role 2 becomes "7_2". Each artist-role pair must appear only once,
            // because lazy lists reject duplicate keys.
            items(items = videoArtists, key = { "${it.artist.id}_${it.role.id}" }) { videoArtist ->
                ArtistCard(
                    artist = videoArtist.artist,
                    role = videoArtist.role,
                    onClick = {

                    },
                )
            }
        }
    }
}
