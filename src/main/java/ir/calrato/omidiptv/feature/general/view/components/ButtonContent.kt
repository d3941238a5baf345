package ir.calrato.omidiptv.feature.general.view.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The label inside a dialog button. It takes the button's content colour, so it reads on filled,
 * outlined and text buttons alike.
 */
@Composable
fun ButtonContent(text: String) {
    Text(text = text)
}
