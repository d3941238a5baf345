/*
 * Text field for a custom channel's stream URL, bound to caller-owned string state. Unlike the
 * number field, every edit is stored as typed, including an empty value, with no format check
 * here. Input is single-line, Next moves focus down, and key events go to DirectionKeyHandler.
 */
package ir.calrato.omidiptv.feature.iptv.view.pages

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.text.input.ImeAction
import ir.calrato.omidiptv.feature.general.view.components.DirectionKeyHandler

internal class CustomChannelUrlField(
    private val focusManager: FocusManager,
    private val url: MutableState<String>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {

        // The key and Next handlers are remembered keyed on focusManager, so a new focus manager
        // yields fresh handlers, while the value-change lambda is kept from the first composition.
        OutlinedTextField(
            modifier        = Modifier
                .fillMaxWidth()
                .onKeyEvent(remember(focusManager) { DirectionKeyHandler(focusManager) }),
            value           = url.value,
            label           = CustomChannelUrlFieldLabel(),
            onValueChange   = remember { { newValue: String -> url.value = newValue } },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(
                onNext = remember(focusManager) { { focusManager.moveFocus(FocusDirection.Down) } }
            ),
            singleLine      = true
        )
    }

}
