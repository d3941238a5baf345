/*
 * Composable title for the custom channel dialog: bold 20sp text made of the add or edit string, a
 * space, then the custom channel string.
 */
package ir.calrato.omidiptv.feature.iptv.view.pages

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import ir.calrato.omidiptv.feature.iptv.R

internal class CustomChannelDialogTitle(private val isEditDialog: Boolean) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = buildString {
                // The flag picks the verb: false reads R.string.add, true reads R.string.edit.
                append(if (!isEditDialog) stringResource(id = R.string.add) else stringResource(id = R.string.edit))
                append(" ")
                append(stringResource(id = R.string.iptv_custom_channel))
            },
            fontWeight = FontWeight.Bold,
            fontSize  = 20.sp
        )
    }
}
