/*
 * Shows a modal dialog that collects a username and a password and passes both strings to a
 * callback when the user confirms. The typed text lives in Compose state that is local to this
 * call. A focus requester is attached to the username field, and an effect focuses that field once
 * after the dialog first composes. Arrow keys and the keyboard's next action both move focus
 * through the focus manager, so the dialog can be used with a directional pad as well as touch.
 * While isWaiting is true, both fields and both buttons are disabled, but the onDismissRequest
 * callback does not check that flag.
 */
package ir.calrato.omidiptv.feature.general.view.components

import android.content.Context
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

/**
 * onAccept receives the username first and the password second, exactly as typed, with no trimming
 * or validation. If the user confirms at once, both values are empty strings. With the defaults,
 * confirming and dismissing do nothing.
 */
@Composable
fun CredentialsDialog(
    context: Context,
    title: String = "Credentials",
    description: String = "",
    onDismiss: () -> Unit = {},
    onAccept: (String, String) -> Unit = { username, password -> },
    isWaiting: Boolean = false,
) {
    // Because this state is remembered, the text survives recomposition. It resets to empty
    // whenever the dialog leaves composition and is shown again.
    var username by remember { mutableStateOf("") }

    var password by remember { mutableStateOf("") }

    // The requester is attached only to the username field, so that is the one field the launched
    // effect below can focus.
    val focus = remember { FocusRequester() }

    MyAlertDialog(
        title = {
            Text(title, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        },
        text = {
            val focusManager = LocalFocusManager.current
            Text(description, color = Color(0xFF999999), fontSize = 12.sp)
            Spacer(Modifier.size(12.dp))
            OutlinedTextField(
                value = username,
                onValueChange = {
                    username = it
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focus)
                    .onKeyEvent {
                        // Like the password field, this field reacts to arrow keys on key-down,
                        // so the key-up of an arrow that moved focus here does not move it on.
                        if (it.type == KeyEventType.KeyDown) {
                            // Returning true marks the Down or Up press as handled. Any other key,
                            // or any key-up, reaches the return false below and is left to other
                            // handlers, so typing still works.
                            if (it.key == Key.DirectionDown) {
                                focusManager.moveFocus(FocusDirection.Down)
                                return@onKeyEvent true
                            } else if (it.key == Key.DirectionUp) {
                                focusManager.moveFocus(FocusDirection.Up)
                                return@onKeyEvent true
                            }
                        }
                        return@onKeyEvent false
                    },
                enabled = !isWaiting,
                textStyle = TextStyle(fontSize = 16.sp, textDirection = TextDirection.Ltr),
                label = { Text("Username") },
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Next
                ),
                keyboardActions = KeyboardActions(onNext = {
                    focusManager.moveFocus(FocusDirection.Down)
                }),
                singleLine = true,

                )
            Spacer(Modifier.size(8.dp))
            OutlinedTextField(
                value = password,
                onValueChange = {
                    password = it
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .onKeyEvent {
                        // This is the same arrow handling as the username field. Up goes back to
                        // the username field, and Down moves to whatever focusable element comes
                        // next in the dialog.
                        if (it.type == KeyEventType.KeyDown) {
                            if (it.key == Key.DirectionDown) {
                                focusManager.moveFocus(FocusDirection.Down)
                                return@onKeyEvent true
                            } else if (it.key == Key.DirectionUp) {
                                focusManager.moveFocus(FocusDirection.Up)
                                return@onKeyEvent true
                            }
                        }
                        return@onKeyEvent false
                    },
                enabled = !isWaiting,
                textStyle = TextStyle(fontSize = 16.sp, textDirection = TextDirection.Ltr),
                label = { Text("Password") },
                placeholder = { Text("Password") },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Next
                ),
                keyboardActions = KeyboardActions(onNext = {
                    focusManager.moveFocus(FocusDirection.Down)
                })
                ,
                singleLine = true,

                )

        },
        dismissButton = {
            OutlinedButton(
                content = { Text(stringResource(R.string.cancel)) },
                enabled = !isWaiting,
                onClick = {
                    onDismiss()
                },
            )
        },
        confirmButton = {
            Button(
                content = { Text(stringResource(R.string.confirm)) },
                enabled = !isWaiting,
                onClick = {
                    onAccept(username, password)
                },
            )
        },
        onDismissRequest = {
            onDismiss()
        }
    )

    // Keying the effect on Unit makes it run once each time the dialog enters composition, not on
    // each recomposition. Effects run after composition is applied, so the requester is already
    // attached to the username field when requestFocus is called.
    LaunchedEffect(Unit) {
        focus.requestFocus()
    }
}
