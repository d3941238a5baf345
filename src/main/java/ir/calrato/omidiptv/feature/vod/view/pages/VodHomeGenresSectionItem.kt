/*
 * Renders one lazy-grid cell as a GenreCard for the genre at the given position in the shared
 * observable genres list.
 */
package ir.calrato.omidiptv.feature.vod.view.pages

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import ir.calrato.omidiptv.data.vod.models.Genre
import ir.calrato.omidiptv.feature.vod.view.components.GenreCard

internal class VodHomeGenresSectionItem(
    val genres: SnapshotStateList<Genre>
){
    @Composable
    operator fun invoke(
        itemScope: LazyGridItemScope,
        index: Int
    ) {
        // The index must lie within the bounds of genres, or the lookup throws.
        GenreCard(genres[index])
    }
}
