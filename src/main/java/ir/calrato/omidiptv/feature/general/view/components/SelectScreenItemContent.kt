package ir.calrato.omidiptv.feature.general.view.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.tv.material3.Icon
import androidx.tv.material3.ListItem
import androidx.tv.material3.Text
import ir.calrato.omidiptv.feature.general.SelectScreenItem

/**
 * The row at a given index of the select screen's list. The selected item is marked with a check
 * and takes the focus when it first appears, so the D-pad starts from the current choice.
 */
@Composable
fun SelectScreenItemContent(
    items: List<SelectScreenItem>,
    selectedItem: SelectScreenItem?,
    onSelect: (SelectScreenItem) -> Unit,
    index: Int,
) {
    val item = items[index]
    // Compared by value, so an item rebuilt with the same id and label is still the selected one.
    val selected = item == selectedItem
    val focusRequester = remember { FocusRequester() }

    ListItem(
        selected = selected,
        onClick = { onSelect(item) },
        headlineContent = { Text(item.label) },
        modifier = Modifier.focusRequester(focusRequester),
        leadingContent = if (selected) {
            {
                Icon(
                    imageVector = Icons.Default.Check,
                    contentDescription = null,
                )
            }
        } else {
            null
        },
    )

    if (selected) {
        LaunchedEffect(Unit) {
            focusRequester.requestFocus()
        }
    }
}
