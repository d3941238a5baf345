package ir.calrato.omidiptv.feature.general.view.components

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import ir.calrato.omidiptv.feature.general.SelectScreenItem

/**
 * A full-screen chooser: the title on one half, the items on the other. Choosing an item reports
 * it through onSelectItem; closing the screen is left to the caller. Back reports onDismiss.
 */
@Composable
fun SelectScreen(
    title: String,
    items: List<SelectScreenItem>,
    selectedItem: SelectScreenItem,
    onSelectItem: (SelectScreenItem) -> Unit,
    onDismiss: () -> Unit,
) {
    // Without the platform default width the Surface can cover the whole screen.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        Surface(modifier = Modifier.fillMaxSize()) {
            SelectScreenContent(items, selectedItem, onSelectItem, title)
        }
    }
}
