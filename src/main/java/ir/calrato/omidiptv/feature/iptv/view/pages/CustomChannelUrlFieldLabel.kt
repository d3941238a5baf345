package ir.calrato.omidiptv.feature.iptv.view.pages

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label of the custom channel's URL field: the literal "URL", as the dialog's required-field error
 * names it. A composable lambda rather than a class, since the field takes it as a value and only
 * a lambda gets the composable calling convention there.
 */
internal fun CustomChannelUrlFieldLabel(): @Composable () -> Unit = {
    Text("URL")
}
