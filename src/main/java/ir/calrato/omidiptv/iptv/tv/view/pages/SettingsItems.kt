/*
 * Lays out three settings rows on the settings activity: server address, bound network interface
 * and update check. The address and interface rows each open their own editor screen, which is
 * composed only while that row's flag is true. Before opening the editor, each of these rows asks
 * the passphrase service whether the action needs a manager. If it does, the row stores a callback
 * on the activity and raises the passphrase dialog flag, and the callback opens the editor only
 * when it is given true. Saving a changed value writes it to the shared preferences and restarts
 * the app from the splash screen.
 */
package ir.calrato.omidiptv.iptv.tv.view.pages

import android.content.Intent
import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.res.stringResource
import ir.calrato.omidiptv.data.iptv.services.ManagerPassphraseService
import ir.calrato.omidiptv.feature.general.view.components.checkForUpdate
import ir.calrato.omidiptv.iptv.tv.R

@Composable
fun SettingsItems(
    activity: IptvSettingsActivity,
    managerPassphraseService: ManagerPassphraseService,
    prefs: SharedPreferences,
    networkInterfaces: SnapshotStateMap<String, String>,
    serverAddress: MutableState<String>,
    showServerAddressScreen: MutableState<Boolean>,
    showPassphraseDialog: MutableState<Boolean>,
    boundNetworkInterface: MutableState<String>,
    boundNetworkInterfaceAvailable: MutableState<Boolean>,
    showNetworkInterfaceScreen: MutableState<Boolean>
) {

    activity.SettingItem(
        title = stringResource(R.string.settings_server_address),
        value = serverAddress.value,
        onClick = remember(
            managerPassphraseService,
            activity
        ) {
            {
                // When this key needs manager access, the editor opens only through the
                // credentials callback; otherwise it opens at once.
                if (managerPassphraseService.requireManagerAccessFor(
                        "set_server_address_by_manager"
                    )
                ) {
                    // This is a single field on the activity, so each protected row overwrites
                    // whatever callback the other row left before it raises the dialog.
                    activity.credentialsDialogCallback = { isManager ->
                        if (isManager) {
                            showServerAddressScreen.value = true
                        }
                    }
                    showPassphraseDialog.value = true
                } else {
                    showServerAddressScreen.value = true
                }
            }
        }
    )

    // Clearing the flag in onDismiss removes the editor from composition.
    if (showServerAddressScreen.value) {
        activity.TextInputSettingScreen(
            title = stringResource(R.string.settings_settings) + " > " + stringResource(R.string.settings_server_address),
            onDismiss = remember {
                {
                    showServerAddressScreen.value = false
                }
            },
            value = serverAddress.value,
            onValueChange = remember(
                prefs,
                activity,
            ) {
                {
                    // Submitting the current address again does nothing: no write and no restart.
                    if (serverAddress.value != it) {
                        serverAddress.value = it
                        val editor = prefs.edit()
                        editor.putString("server_address", serverAddress.value)
                        editor.apply()
                        // Starting the splash screen and then finishing this task's activities
                        // makes the app start over with the new setting.
                        activity.startActivity(
                            Intent(
                                activity,
                                SplashScreenActivity::class.java
                            )
                        ) // restart app
                        activity.finishAffinity()
                    }
                }
            }
        )
    }
    activity.SettingItem(
        title = stringResource(R.string.settings_network_interface),
        value = boundNetworkInterface.value +
                if (!boundNetworkInterfaceAvailable.value) " [Not Available]" else "",
        onClick = remember(
            managerPassphraseService,
            activity
        ) {
            {
                if (managerPassphraseService.requireManagerAccessFor(
                        "set_network_interface_by_manager"
                    )
                ) {
                    activity.credentialsDialogCallback = { isManager ->
                        if (isManager) {
                            showNetworkInterfaceScreen.value = true
                        }
                    }
                    showPassphraseDialog.value = true
                } else {
                    showNetworkInterfaceScreen.value = true
                }
            }
        }
    )

    if (showNetworkInterfaceScreen.value) {

        activity.SelectSettingScreen(
            title = stringResource(R.string.settings_settings) + " > " + stringResource(R.string.settings_network_interface),
            onDismiss = remember {
                {
                    showNetworkInterfaceScreen.value = false
                }
            },
            items = (networkInterfaces),
            value = (boundNetworkInterface.value),
            onValueChange = remember(
                prefs,
                activity,
            ) {
                {
                    // Same guard as the address editor: only a different choice is saved and
                    // triggers the restart.
                    if (boundNetworkInterface.value != it) {
                        boundNetworkInterface.value = it
                        val editor = prefs.edit()
                        editor.putString(
                            "bound_network_interface",
                            boundNetworkInterface.value
                        )
                        editor.apply()
                        activity.startActivity(
                            Intent(
                                activity,
                                SplashScreenActivity::class.java
                            )
                        ) // restart app
                        activity.finishAffinity()
                    }
                }
            }
        )
    }

    activity.SettingItem(
        title = stringResource(R.string.settings_check_for_update),
        onClick = remember(activity) {
            {
                // Runs straight from the click, with no manager check, unlike the two rows above.
                checkForUpdate(activity, "OMID_IPTV", "ANDROID_TV")
            }
        }
    )
}
