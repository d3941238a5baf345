/*
 * Renders the VOD home page body as a padded box that shows whichever section selectedSection
 * holds, then draws the home's navigation. The nav receives the current section and writes new
 * ones into the same MutableState, which makes Compose recompose the box with the chosen section.
 */
package ir.calrato.omidiptv.feature.vod.view.pages

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class VodHomeBodyContent(
    private val home: VodHome,
    private val selectedSection: MutableState<VodSectionType>,
) {
    @Composable
    operator fun invoke() {
        // The two padding calls stack, so content starts 60dp from the left and 10dp from the
        // right, with 40dp at the top and bottom.
        Box(
            modifier = Modifier
                .padding(start = 50.dp)
                .padding(horizontal = 10.dp, vertical = 40.dp)
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            when (selectedSection.value) {
                VodSectionType.Home -> home.HomeSection()

                VodSectionType.Genres -> home.GenresSection()
                VodSectionType.Search -> home.SearchSection()
                VodSectionType.Bookmarks -> home.BookmarkSection()
            }
        }
        // Nav keys select the matching section; unknown keys are ignored
        home.Nav({ navItem ->
            when (navItem) {
                "MOVIES" -> selectedSection.value = VodSectionType.Home
                "SEARCH" -> selectedSection.value = VodSectionType.Search
                "BOOKMARKS" -> selectedSection.value = VodSectionType.Bookmarks
                "GENRES" -> selectedSection.value = VodSectionType.Genres
            }
        }, selectedSection.value)
    }
}
