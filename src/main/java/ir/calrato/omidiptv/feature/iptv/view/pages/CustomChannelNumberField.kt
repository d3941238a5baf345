/*
 * Digit-only text field for a custom channel's number, bound to string state owned by the caller.
 * Edits that fail the digit check are dropped, so the state holds only an empty string or digits.
 * Next on the keyboard moves focus down, and key events go to DirectionKeyHandler with the same
 * focus manager.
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

internal class CustomChannelNumberField(
    private val focusManager: FocusManager,
    private val number: MutableState<String>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {

        OutlinedTextField(
            modifier        = Modifier
                .fillMaxWidth()
                .onKeyEvent(remember(focusManager) { DirectionKeyHandler(focusManager) }),
            value           = number.value,
            label           = CustomChannelNumberFieldLabel(),
            onValueChange   = remember {
                { newValue: String ->
                    // Accept only an empty value or digits
                    if (newValue.isEmpty() || "^\\d+$".toRegex().matches(newValue)) {
                        // Example: typing 'a' after '12' gives '12a', which fails the match and is
                        // not stored, so the field keeps showing '12'; clearing to '' is accepted
                        // so the field can be emptied.
                        number.value = newValue
                    }
                }
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(
                onNext = remember(focusManager) { { focusManager.moveFocus(FocusDirection.Down) } }
            ),
            singleLine      = true
        )
    }

}
