package ir.calrato.omidiptv.feature.general.view.components

import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class DirectionKeyHandlerAlt(
    private val focusManager: FocusManager
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown moves focus, so one press moves once. KeyUp and all other keys return false
        // and pass on to other handlers.
        if (event.type == KeyEventType.KeyDown) {
            when (event.key) {
                Key.DirectionDown -> {
                    focusManager.moveFocus(FocusDirection.Down)
                    // Returning true consumes the press so no other handler acts on it too.
                    return true
                }

                Key.DirectionUp -> {
                    focusManager.moveFocus(FocusDirection.Up)
                    return true
                }
            }
        }
        return false
    }
}
