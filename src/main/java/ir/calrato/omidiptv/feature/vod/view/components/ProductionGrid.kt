/*
 * Shows a mixed list of productions in a lazy vertical grid and picks a card composable for each
 * item by its runtime type.
 */
package ir.calrato.omidiptv.feature.vod.view.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.calrato.omidiptv.data.vod.models.Production
import ir.calrato.omidiptv.data.vod.models.Serial
import ir.calrato.omidiptv.data.vod.models.Video

@Composable
fun ProductionGrid(
    productions: List<Production>
) {
    Column(
        modifier = Modifier
            .fillMaxSize(),
        horizontalAlignment = Alignment.Start
    ) {
        // Adaptive fits as many columns of at least 124 dp as the width allows, so 400 dp gives 3
        // columns of about 133 dp.
        LazyVerticalGrid(GridCells.Adaptive(124.dp)) {
            // Items are addressed by index with no keys, so cells are identified by their
            // position.
            items(productions.size) { index ->
                val item = productions[index]
                // Only Video and Serial are matched, so any other Production subtype leaves its
                // cell empty.
                when(item){
                    is Video -> VideoCard(video = item)
                    is Serial -> SerialCard(serial = item)
                }
            }
        }
    }
}
