package ir.calrato.omidiptv.feature.general.view.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The title line of an alert dialog, in the size and weight the other dialogs give their titles.
 */
@Composable
fun TitleAlertDialog(text: String) {
    Text(
        text = text,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold
    )
}
