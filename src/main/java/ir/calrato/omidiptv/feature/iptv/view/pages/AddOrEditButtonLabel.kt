/*
 * Shows the dialog's confirm-button text, choosing the "edit" or "add" string resource depending
 * on whether the dialog edits an existing playlist.
 */
package ir.calrato.omidiptv.feature.iptv.view.pages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import ir.calrato.omidiptv.feature.iptv.R

internal class AddOrEditButtonLabel(
    private val isEditDialog: Boolean
) {
    @Composable
    operator fun invoke(
        buttonScope: RowScope
    ) {
        // The string is looked up on every composition, so the label follows the current locale.
        Text(if (isEditDialog) stringResource(R.string.edit) else stringResource(R.string.add))
    }
}
