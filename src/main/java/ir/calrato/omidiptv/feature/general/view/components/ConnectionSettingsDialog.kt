/*
 * Shows a dialog for editing the server address and the network interface the app binds to, where
 * either field can require a manager passphrase first. Stored values from the default shared
 * preferences seed the Compose state. A launched effect fills the interface list and asks
 * ManagerPassphraseService which fields need the passphrase. Confirm binds the chosen interface,
 * points ApiClient.INSTANCE at the typed address and pings it, and only a successful ping writes
 * both preferences and closes the dialog. Cancel and the dialog's own dismiss path put the stored
 * address and interface back in effect; the passphrase, auto discovery and interface picker
 * dialogs are shown through boolean state flags.
 */
package ir.calrato.omidiptv.feature.general.view.components

import android.content.Context
import android.util.Log
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.Alignment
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
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.preference.PreferenceManager
import ir.calrato.omidiptv.core.ui.view.components.MyAlertDialog
import ir.calrato.omidiptv.data.iptv.ApiClient
import ir.calrato.omidiptv.data.iptv.services.ManagerPassphraseService
import ir.calrato.omidiptv.feature.general.R
import ir.calrato.omidiptv.feature.general.SelectScreenItem
import ir.calrato.omidiptv.feature.general.service.NetworkService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Composable
fun ConnectionSettingsDialog(context: Context, onDismiss: () -> Unit) {
    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    // getString returns the given default when the key is absent, which is what the later !! on
    // these values relies on.
    val prefServerAddress =
        sharedPreferences.getString("server_address", "http://your_domain:8080")
    val prefBoundNetworkInterface =
        sharedPreferences.getString("bound_network_interface", "System Default")

    // remember seeds the field only on first composition, so later recompositions re-read the
    // preferences without overwriting what the user typed.
    var txtServerAddress by remember { mutableStateOf(TextFieldValue(prefServerAddress!!)) }
    // This is the interface id that Confirm binds and saves, while selectedInterfaceItem holds the
    // item shown in the field and preselected in the picker, so both must change together, as the
    // picker and auto discovery callbacks do.
    var selectedNetworkInterface by remember { mutableStateOf(prefBoundNetworkInterface!!) }
    var showSelectNetworkInterface by remember { mutableStateOf(false) }
    var showAutoDiscovery by remember { mutableStateOf(false) }
    var showConnectionErrorMessage by remember { mutableStateOf(false) }
    // Kept as a state object too, for the lock icons that read it.
    val isValidManagerPassphraseState = remember { mutableStateOf(false) }
    var isValidManagerPassphrase by isValidManagerPassphraseState
    // Both flags start false, so the lock buttons stay hidden and the fields stay enabled until
    // the launched effect has asked the service.
    var isRequireManagerPassphraseForServerAddress by remember { mutableStateOf(false) }
    var isRequireManagerPassphraseForNetworkInterface by remember { mutableStateOf(false) }
    // Kept as a state object so CheckPassphraseAction can close the passphrase dialog from its
    // coroutine.
    val showManagerPassphraseDialogState = remember { mutableStateOf(false) }
    var showManagerPassphraseDialog by showManagerPassphraseDialogState
    // Passed to PassphraseDialog as its waiting flag; set when a passphrase is submitted.
    val isWaitingCredentialsDialogState = remember { mutableStateOf(false) }
    var isWaitingCredentialsDialog by isWaitingCredentialsDialogState
    // Remembered so one service instance is reused across recompositions.
    val managerPassphraseService = remember { ManagerPassphraseService(context) }

    // Stays null until the launched effect below picks an item.
    val selectedInterfaceItem = remember { mutableStateOf<SelectScreenItem?>(null) }
    // A plain list rather than Compose state, so adding to it does not itself trigger
    // recomposition; the picker reads whatever it holds when it is composed.
    val items = remember { mutableListOf<SelectScreenItem>() }
    // Runs once when the dialog enters composition and fills the picker list from the device's
    // interface names.
    LaunchedEffect(Unit) {
        val interfaces = NetworkService(context).getNetworkInterfaceNames().toMutableList()
        interfaces.forEach { name ->
            items.add(
                SelectScreenItem(
                    id = name,
                    label = name,
                )
            )
        }

        // If the stored interface is missing, say eth1 with only wlan0 and eth0 present, an extra
        // item with id eth1 and label "eth1 [Not Available]" is appended and selected, so the
        // saved choice still shows and can be kept.
        if (!interfaces.contains(prefBoundNetworkInterface)) {
            selectedInterfaceItem.value = SelectScreenItem(
                id = prefBoundNetworkInterface!!,
                label = "${prefBoundNetworkInterface} [Not Available]",
            )
            items.add(selectedInterfaceItem.value!!)
        } else {
            // first cannot throw here, because the contains check above found an interface with
            // this name and every item id is an interface name.
            selectedInterfaceItem.value = items.first { it.id == prefBoundNetworkInterface!! }
        }
        // These answers decide whether the lock buttons appear and whether the fields, edit button
        // and auto discovery button start disabled.
        isRequireManagerPassphraseForServerAddress =
            managerPassphraseService.requireManagerAccessFor("set_server_address_by_manager")
        isRequireManagerPassphraseForNetworkInterface =
            managerPassphraseService.requireManagerAccessFor("set_network_interface_by_manager")
    }

    // Attached to the address field so the focus effect at the end can move focus into it.
    val refServerAddress = remember { FocusRequester() }

    // binds the selected interface, pings the server and saves the settings when it answers
    fun checkConnectionAndSaveAddress() {
        // Any exception from binding, setting the address or pinging lands here, shows the error
        // text and leaves the preferences unwritten and the dialog open.
        val handler = CoroutineExceptionHandler { _, exception ->
            showConnectionErrorMessage = true
            exception.printStackTrace()
        }
        // A new scope is created on each click and runs on the IO dispatcher, so the network calls
        // stay off the main thread.
        CoroutineScope(Dispatchers.IO + handler).launch {
            // The interface is bound before the address is set and pinged, so the ping runs with
            // the chosen interface already bound.
            NetworkService(context).bindNetworkInterface(selectedNetworkInterface)
            ApiClient.INSTANCE.setServerAddress(txtServerAddress.text)
            // Only a true result persists anything; false shows the same error text as an
            // exception does.
            if (ApiClient.INSTANCE.pingServer(context)) {
                val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
                editor.putString("server_address", txtServerAddress.text)
                editor.putString("bound_network_interface", selectedNetworkInterface)
                // apply writes the two keys together in the background without blocking this
                // coroutine.
                editor.apply()
                showConnectionErrorMessage = false
                // The error flag is cleared before closing so a stale message does not return when
                // the dialog is shown again.
                onDismiss()
            } else {
                showConnectionErrorMessage = true
            }
        }
    }

    // The four composable lambdas are, in order, the title text, the form body, the cancel button
    // and the confirm button, followed by the trailing dismiss lambda.
    MyAlertDialog(
        @Composable {
            Text(
                text = "",
            )
        },
        @Composable {
            // Read here so both text fields' key handlers can move focus with it.
            val focusManager = LocalFocusManager.current
            Spacer(Modifier.size(8.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalAlignment = Alignment.Bottom
            ) {
                // The lock button appears only when the server address needs manager access, and
                // it turns disabled once a valid passphrase has unlocked the fields.
                if (isRequireManagerPassphraseForServerAddress) {
                    OutlinedButton(
                        onClick = {
                            showManagerPassphraseDialog = true
                        },
                        modifier = Modifier.height(58.dp),
                        enabled = !isValidManagerPassphrase,
                        shape = RoundedCornerShape(8.dp),
                    ) {
                        // PassphraseLockIcon gets the state object itself, so its icon follows the
                        // unlock result without this row passing the value down again.
                        with(PassphraseLockIcon(isValidManagerPassphraseState)) { invoke() }
                    }
                }
                // The value is rebuilt on every composition with the caret forced to the end of
                // the text, so each edit's own selection is replaced in the displayed field.
                OutlinedTextField(
                    value = TextFieldValue(
                        text = txtServerAddress.text,
                        selection = TextRange(txtServerAddress.text.length)
                    ),
                    onValueChange = { newText ->
                        txtServerAddress = newText
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(refServerAddress)
                        .onKeyEvent { keyEvent ->
                            // let the D-pad move focus out of the field
                            if (keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.DirectionDown) {
                                // Returning true consumes the key so the text field does not also
                                // handle it; other keys return false and pass through.
                                focusManager.moveFocus(FocusDirection.Down)
                                true
                            } else {
                                false
                            }
                        },
                    enabled = !isRequireManagerPassphraseForServerAddress || isValidManagerPassphrase,
                    textStyle = TextStyle(
                        fontSize = 16.sp, textDirection = TextDirection.Ltr
                    ),
                    label = {
                        Text(
                            text = "",
                        )
                    },
                    keyboardOptions = KeyboardOptions(
                        imeAction = ImeAction.Done,
                    ),
                    singleLine = true,
                )
            }
            Spacer(Modifier.size(8.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalAlignment = Alignment.Bottom
            ) {
                // Same lock as the address row, driven by the network interface flag; one valid
                // passphrase unlocks both rows.
                if (isRequireManagerPassphraseForNetworkInterface) {
                    OutlinedButton(
                        onClick = {
                            showManagerPassphraseDialog = true
                        },
                        modifier = Modifier.height(58.dp),
                        enabled = !isValidManagerPassphrase,
                        shape = RoundedCornerShape(8.dp),
                    ) {
                        with(PassphraseLockIcon(isValidManagerPassphraseState)) { invoke() }
                    }
                }
                // A read-only display field: disabled, with edits ignored; it shows an empty label
                // until the launched effect has chosen an item.
                OutlinedTextField(
                    value = TextFieldValue(selectedInterfaceItem.value?.label ?: ""),
                    onValueChange = { },
                    modifier = Modifier
                        .weight(1f)
                        .onKeyEvent { keyEvent ->
                            // let the D-pad move focus out of the field
                            if (keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.DirectionDown) {
                                focusManager.moveFocus(FocusDirection.Down)
                                true
                            } else {
                                false
                            }
                        },
                    enabled = false,
                    label = {
                        Text(
                            text = "",
                        )
                    },
                    singleLine = true,
                    maxLines = 1,
                )
                // Sets the flag that composes SelectScreen, which sits outside the alert dialog's
                // content further down.
                OutlinedButton(
                    onClick = {
                        showSelectNetworkInterface = true
                    },
                    modifier = Modifier.height(58.dp),
                    enabled = !isRequireManagerPassphraseForNetworkInterface || isValidManagerPassphrase,
                    shape = RoundedCornerShape(8.dp),
                ) {
                    Text(
                        text = stringResource(R.string.edit),
                    )
                }
            }
            Spacer(Modifier.size(8.dp))
            // Enabled when neither field is locked or once the passphrase is valid, because a
            // discovered server replaces both the address and the interface.
            OutlinedButton(
                onClick = {
                    showAutoDiscovery = true
                },
                modifier = Modifier
                    .fillMaxWidth(),
                enabled = (!isRequireManagerPassphraseForServerAddress && !isRequireManagerPassphraseForNetworkInterface) || isValidManagerPassphrase,
                shape = RoundedCornerShape(8.dp),
            ) {
                Text(
                    text = stringResource(R.string.auto_discovery_server_auto_discovery)
                )
            }
            // Submitting a passphrase does not close this dialog here; CheckPassphraseAction
            // receives the state objects and decides that.
            if (showManagerPassphraseDialog) {
                PassphraseDialog(
                    context,
                    stringResource(R.string.settings_manager_passphrase),
                    stringResource(R.string.settings_manager_passphrase_unlock_description),
                    {
                        // Dismissing without submitting only hides the dialog and leaves the
                        // unlock state unchanged.
                        showManagerPassphraseDialog = false
                    },
                    { passphrase: String ->
                        isWaitingCredentialsDialog = true
                        // A wrong passphrase keeps the dialog open and is told, and the waiting
                        // flag is cleared once the check returns.
                        CoroutineScope(Dispatchers.IO).launch {
                            // Runs off the main thread and receives the three state objects so the
                            // check can update the dialog, waiting and unlock flags itself.
                            CheckPassphraseAction(
                                managerPassphraseService, passphrase, context, showManagerPassphraseDialogState,
                                isWaitingCredentialsDialogState, isValidManagerPassphraseState
                            ).run()
                        }
                    },
                    isWaitingCredentialsDialog,
                )
            }
            if (showAutoDiscovery) {
                AutoDiscoveryDialog(
                    { ip: String, port: Int, netInterface: String ->
                        txtServerAddress = TextFieldValue("http://" + ip + ":" + port)
                        selectedNetworkInterface = netInterface
                        selectedInterfaceItem.value = SelectScreenItem(netInterface, netInterface)
                    },
                    {
                        // Closing auto discovery only hides it and keeps any values it already
                        // filled in.
                        showAutoDiscovery = false
                    }
                )
            }
            // Shown under the form while the flag is set; a successful save or Cancel clears it.
            if (showConnectionErrorMessage) {
                Text(
                    text = stringResource(R.string.server_address_dialog_errors_connection),
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.Red,
                    fontSize = 12.sp
                )
            }
        },
        @Composable {
            // Cancel drops unsaved edits by reloading the stored address, into the field and the
            // client, binds the stored interface again when it is still there, and clears the
            // error before closing.
            OutlinedButton(
                onClick = {
                    txtServerAddress = TextFieldValue(
                        PreferenceManager.getDefaultSharedPreferences(context)
                            .getString("server_address", "http://your_domain:8080")!!
                    )
                    ApiClient.INSTANCE.setServerAddress(txtServerAddress.text)
                    runCatching { NetworkService(context).bindNetworkInterface(prefBoundNetworkInterface!!) }
                    showConnectionErrorMessage = false
                    onDismiss()
                },
            ) {
                Text(
                    text = stringResource(R.string.cancel),
                )
            }
        },
        @Composable {
            // Confirm does not close the dialog itself; checkConnectionAndSaveAddress calls
            // onDismiss only after a successful ping.
            Button(
                onClick = {
                    checkConnectionAndSaveAddress()
                },
            ) {
                Text(
                    text = stringResource(R.string.confirm),
                )
            }
        },
    ) {
        // This trailing block rebinds the stored interface and address, so a failed connection
        // attempt does not stay in effect after the dialog closes.
        NetworkService(context).bindNetworkInterface(prefBoundNetworkInterface!!)
        ApiClient.INSTANCE.setServerAddress(prefServerAddress!!)
        // The caller is told to close only after the stored settings are back in effect.
        onDismiss()
    }

    // The picker is composed next to the alert dialog rather than inside it, and its !! relies on
    // the launched effect having already set selectedInterfaceItem.
    if (showSelectNetworkInterface) {
        // Choosing an item updates both the id used by Confirm and the displayed item, then hides
        // the picker.
        SelectScreen(
            stringResource(R.string.server_address_dialog_choose_a_network_interface),
            items,
            selectedItem = selectedInterfaceItem.value!!,
            onSelectItem = {
                selectedNetworkInterface = it.id
                selectedInterfaceItem.value = it
                showSelectNetworkInterface = false
            },
            onDismiss = {
                showSelectNetworkInterface = false
            }
        )
    }

    // request focus
    LaunchedEffect(Unit) {
        // On first composition the fields are reset to the stored values. The field sits in the
        // dialog's own window, which may not be composed yet when this runs; requestFocus then
        // throws, so failure is logged rather than crashing.
        txtServerAddress = TextFieldValue(prefServerAddress!!)
        // Resets the interface id alongside the address so both match the stored preferences on
        // first composition.
        selectedNetworkInterface = prefBoundNetworkInterface!!
        try {
            refServerAddress.requestFocus()
        } catch (ex: Exception) {
            // Logged only at debug level, so the dialog still opens, just without focus in the
            // address field.
            Log.d("ConnectionSettingsDialog", ex.toString())
        }
    }
}
