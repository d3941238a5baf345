/*
 * Draws the address field and, when the chosen type is a Lemco device, the username and password
 * fields. Each edit is written straight into the caller's MutableState holders. Which fields
 * appear is decided from selectedTypeItem on each composition, so choosing another type adds or
 * removes the credential fields at once. All fields share one FocusManager: key events go through
 * DirectionKeyHandler, and the keyboard's Next action moves focus down to the next field.
 */
package ir.calrato.omidiptv.feature.iptv.view.pages

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import ir.calrato.omidiptv.feature.general.SelectScreenItem
import ir.calrato.omidiptv.feature.general.view.components.DirectionKeyHandler
import ir.calrato.omidiptv.feature.iptv.R

/**
 * The left-to-right part of the playlist dialog: the playlist's address, and for a Lemco device
 * the username and password it signs in with. A normal playlist is fetched by its URL alone, so
 * its credentials are not asked for.
 */
@Composable
internal fun playlistDialogContent(
    focusManager: FocusManager,
    selectedTypeItem: MutableState<SelectScreenItem?>,
    address: MutableState<String>,
    username: MutableState<String>,
    password: MutableState<String>
) {
    // When no type is selected the id comes out null, which does not match, so only the address
    // field is shown.
    val isLemcoDevice = selectedTypeItem.value?.id == "lemco-device"

    OutlinedTextField(
        value = address.value,
        onValueChange = { address.value = it },
        // A device is reached by host name or IP, a normal playlist by its full URL.
        label = { Text(if (isLemcoDevice) stringResource(R.string.iptv_address_or_ip) else "URL") },
        singleLine = true,
        modifier = Modifier
            .fillMaxWidth()
            .onKeyEvent(DirectionKeyHandler(focusManager)),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
        keyboardActions = KeyboardActions(onNext = { focusManager.moveFocus(FocusDirection.Down) })
    )

    // Hiding the credential fields does not clear them: the values stay in the caller's holders
    // and appear again when a device type is chosen.
    if (isLemcoDevice) {
        Spacer(Modifier.height(10.dp))
        OutlinedTextField(
            value = username.value,
            onValueChange = { username.value = it },
            label = { Text(stringResource(R.string.username)) },
            singleLine = true,
            modifier = Modifier
                .fillMaxWidth()
                .onKeyEvent(DirectionKeyHandler(focusManager)),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = { focusManager.moveFocus(FocusDirection.Down) })
        )
        Spacer(Modifier.height(10.dp))
        // The masking changes only what is drawn on screen; password.value still holds the
        // characters as typed. The Password keyboard type asks the on-screen keyboard for
        // password-style input.
        OutlinedTextField(
            value = password.value,
            onValueChange = { password.value = it },
            label = { Text(stringResource(R.string.password)) },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier
                .fillMaxWidth()
                .onKeyEvent(DirectionKeyHandler(focusManager)),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = { focusManager.moveFocus(FocusDirection.Down) })
        )
    }
}
