/*
 * Shows a modal dialog that asks for a passphrase, with a masked single-line field and Cancel and
 * Confirm buttons. The typed text stays in local state and reaches the caller only when Confirm is
 * pressed, through onAccept. Cancel and any dismiss request on the dialog call onDismiss. While
 * isWaiting is true, the field and both buttons are disabled. D-pad up and down keys and the
 * keyboard's Next action move focus out of the field, and focus is requested for the field once,
 * when the dialog first appears.
 */
package ir.calrato.omidiptv.feature.general.view.components

import android.content.Context
import android.util.Log
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.calrato.omidiptv.core.ui.view.components.MyAlertDialog
import ir.calrato.omidiptv.feature.general.R

@Composable
fun PassphraseDialog(
    context: Context,
    title: String = "Passphrase",
    description: String = "",
    onDismiss: () -> Unit = {},
    onAccept: (String) -> Unit = {},
    isWaiting: Boolean = false,
) {
    // The remembered value survives recompositions but not leaving composition, so each fresh
    // showing of the dialog starts with an empty passphrase. Accepting does not clear it.
    var passphrase by remember {
        mutableStateOf("")
    }
    val focusRequester = remember {
        FocusRequester()
    }
    // Read here in the composable body so that the key handler and the Next action can use it
    // later from callbacks that run outside composition.
    val focusManager = LocalFocusManager.current
    MyAlertDialog(
        title = {
            Text(
                text = title,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            Text(
                text = description,
                color = Color(0xFF999999),
                fontSize = 12.sp
            )
            Spacer(
                modifier = Modifier
                    .size(12.dp)
            )
            OutlinedTextField(
                value = passphrase,
                onValueChange = {
                    passphrase = it
                },
                enabled = isWaiting.not(),
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester)
                    .onKeyEvent {
                        // Only key-down events are handled, so the matching key-up falls through
                        // unconsumed. Reacting to both would move focus twice for one press.
                        if (it.type == KeyEventType.KeyDown) {
                            // Only vertical D-pad keys are intercepted. Left and right stay with
                            // the text field for moving the cursor inside the passphrase.
                            when (it.key) {
                                Key.DirectionDown -> {
                                    focusManager.moveFocus(FocusDirection.Down)
                                    // Returning true consumes the event, so the field does not
                                    // also act on the same key press.
                                    return@onKeyEvent true
                                }

                                Key.DirectionUp -> {
                                    focusManager.moveFocus(FocusDirection.Up)
                                    return@onKeyEvent true
                                }
                            }
                        }
                        // Any other key, including typed characters, is left unconsumed so the
                        // text field receives it normally.
                        false
                    },
                textStyle = TextStyle(
                    fontSize = 16.sp,
                    textDirection = TextDirection.Ltr
                ),
                label = {
                    Text(text = "Passphrase")
                },
                placeholder = {
                    Text(text = "Enter your passphrase")
                },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Next,
                ),
                keyboardActions = KeyboardActions(
                    onNext = {
                        focusManager.moveFocus(FocusDirection.Down)
                    }
                ),
                singleLine = true,
            )
        },
        confirmButton = {
            OutlinedButton(
                enabled = isWaiting.not(),
                onClick = onDismiss,
            )
            {
                // Pressing this button calls onDismiss directly. It passes nothing and does not
                // touch the typed passphrase.
                Text(text = stringResource(R.string.cancel))
            }
        },
        dismissButton = {
            Button(
                enabled = isWaiting.not(),
                onClick = {
                    onAccept.invoke(passphrase)
                }
            ) {
                // Pressing this button hands the current passphrase to onAccept as typed, even
                // when it is empty. The dialog does not close itself; the caller decides that.
                Text(text = stringResource(R.string.confirm))
            }
        },
        onDismissRequest = onDismiss
    )
    // Keyed on Unit, this runs once when the dialog enters composition, so focus goes to the field
    // then and is not requested again on later recompositions. The field sits in the dialog's own
    // window, which may not be composed yet; requestFocus then throws, so failure is logged rather
    // than crashing.
    LaunchedEffect(key1 = Unit, block = {
        try {
            focusRequester.requestFocus()
        } catch (ex: Exception) {
            // Only the exception's text is logged at debug level. The dialog keeps working, and
            // the user can still tap the field to focus it.
            Log.d("PassphraseDialog", ex.toString())
        }
    })
}
