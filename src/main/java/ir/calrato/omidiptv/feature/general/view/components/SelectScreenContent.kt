/*
 * Shows a selection screen as two equal panes, a title on the left and a lazily composed list on
 * the right whose rows SelectScreenItemContent draws. Selection state stays with the caller, and
 * selectedItem and onSelect are only passed through.
 */
package ir.calrato.omidiptv.feature.general.view.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

import ir.calrato.omidiptv.feature.general.SelectScreenItem

/**
 * An empty items list leaves the right pane blank while the title still shows.
 */
@Composable
fun SelectScreenContent(
    items: List<SelectScreenItem>,
    selectedItem: SelectScreenItem?,
    onSelect: (SelectScreenItem) -> Unit,
    title: String
) {
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(128.dp),
        horizontalArrangement = Arrangement.Start, // Align the column to the start
        verticalAlignment = Alignment.Top // Align the children to the top vertically
    ) {
        // Both panes use weight 1f, so each gets half the width left after the 128dp padding.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(end = 20.dp), // Space between the title and the list
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            Text(
                text = title,
                color = Color.White,
                fontSize = 28.sp
            )

        }

        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .padding(start = 20.dp), // Space between the title and the list

            ) {
            // Each row gets the full list plus its index rather than a single item.
            items(items.size) { index ->
                SelectScreenItemContent(items, selectedItem, onSelect, index)
            }
        }
    }
}
