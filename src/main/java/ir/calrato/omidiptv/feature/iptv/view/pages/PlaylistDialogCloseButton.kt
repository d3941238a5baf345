/*
 * Draws an outlined "Close" button that calls the supplied callback when pressed; the caller
 * decides what closing means.
 */
package ir.calrato.omidiptv.feature.iptv.view.pages

import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class PlaylistDialogCloseButton(
    private val onClose: () -> Unit
) {
    @Composable
    operator fun invoke() {
        OutlinedButton(onClick = { onClose() }
        ) { Text("Close") } /*-------*/
    }
}
