package ir.calrato.omidiptv.feature.iptv.view.pages

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ir.calrato.omidiptv.feature.iptv.R

/**
 * Label of the custom channel's number field, named as the dialog's validation errors name it.
 * A composable lambda rather than a class, since the field takes it as a value and only a lambda
 * gets the composable calling convention there.
 */
internal fun CustomChannelNumberFieldLabel(): @Composable () -> Unit = {
    Text(stringResource(id = R.string.iptv_channel_number))
}
