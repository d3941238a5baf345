/*
 * Shows an alert dialog titled with the server-address string, whose close, ok and server-address
 * buttons lead to onDismiss, onDone and a nested settings dialog. A remembered flag shows
 * ConnectionSettingsDialog over the alert, and that dialog's onDismiss clears the flag again. Once
 * the dialog enters composition, focus is requested for the ok button so it starts focused.
 */
package ir.calrato.omidiptv.feature.general.view.components

import android.util.Log
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import ir.calrato.omidiptv.core.ui.view.components.MyAlertDialog
import ir.calrato.omidiptv.feature.general.R

@Composable
fun StartupConnectionFailedDialog(
    onDone: () -> Unit,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    val focusRequester = remember {
        FocusRequester()
    }
    var showServerAddressDialog by remember {
        mutableStateOf(false)
    }

    // onDismissRequest is empty, so the only exits wired here are the close and ok buttons.
    MyAlertDialog(
        title = {
            TitleAlertDialog(stringResource(id = R.string.ServerAddress_Title))
        },
        text = {
        },
        dismissButton = {
            OutlinedButton(
                onClick = {
                    onDismiss()
                }
            ) {
                ButtonContent(stringResource(id = R.string.close))
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    onDone()
                },
                modifier = Modifier
                    .focusRequester(focusRequester)
            ) {
                ButtonContent(stringResource(id = R.string.ok))
            }
        },
        suggestionButton = {
            TextButton(onClick = {
                showServerAddressDialog = true
            }) {
                ButtonContent(stringResource(id = R.string.ServerAddress_Title))
            }
        },
        onDismissRequest = {}
    )
    //set server address dialog
    if (showServerAddressDialog) {
        // Closing it only clears the flag, and the alert underneath stays up.
        ConnectionSettingsDialog(
            context,
            onDismiss = {
                showServerAddressDialog = false
            }
        )
    }
    // Keyed on Unit, so it runs once per entry into composition; a failing focus request, for
    // instance before the requester is attached, is only logged.
    LaunchedEffect(key1 = Unit) {
        try {
            focusRequester.requestFocus()
        } catch (ex: Exception) {
            Log.d("StartupConnectionFailedDialog", ex.toString())
        }

    }

}
