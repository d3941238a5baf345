package ir.calrato.omidiptv.feature.vod.view.pages

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import ir.calrato.omidiptv.data.vod.models.HomeItemGroup
import ir.calrato.omidiptv.feature.vod.view.components.ProductionRow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * One row of the home section. When a card in it gains focus, the column scrolls this row (at
 * index) into view.
 */
@Composable
internal fun homeSectionItem(
    item: HomeItemGroup,
    context: Context,
    coroutineScope: CoroutineScope,
    lazyListState: LazyListState,
    index: Int
) {
    ProductionRow(
        context = context,
        header = item.name,
        productions = item.items,
        onItemFocused = {
            coroutineScope.launch { VodHomeHomeSectionScroll(lazyListState, index).scroll() }
        }
    )
}
