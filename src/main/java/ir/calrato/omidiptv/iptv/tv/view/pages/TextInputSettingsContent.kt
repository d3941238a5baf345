/*
 * Shows a single-line text field inside a titled settings screen, editing a local copy of the
 * value. Typing changes only that copy; the keyboard's Done action passes the current text (empty
 * if null) to onValueChange and then calls onDismiss.
 */
package ir.calrato.omidiptv.iptv.tv.view.pages

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import ir.calrato.omidiptv.feature.general.view.components.DirectionKeyHandler

@Composable
fun IptvSettingsActivity.TextInputSettingsContent(
    title: String,
    value: String?,
    onValueChange: (String) -> Unit,
    onDismiss: () -> Unit
) {
    SettingsScreen(title){
        val focusManager = LocalFocusManager.current
        // remember has no key, so the field keeps its first value across recompositions, and a
        // later change to the value parameter does not reset text being edited.
        val text = remember { mutableStateOf(value) }
        OutlinedTextField(
            value = text.value ?: "",
            onValueChange = { newValue ->
                text.value = newValue
            },
            modifier = Modifier
                .fillMaxWidth()
                .onKeyEvent(DirectionKeyHandler(focusManager)),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = {
                onValueChange(text.value ?: "")
                onDismiss()
            }),
            singleLine = true
        )
    }
}
