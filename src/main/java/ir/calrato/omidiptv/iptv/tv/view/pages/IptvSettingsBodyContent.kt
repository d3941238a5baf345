/*
 * Lays out the IPTV settings screen in three groups (appearance, system and account), passing the
 * caller's state holders down to the child items so that changes made inside them update the
 * caller's state. The account group's sign-out item signs out at once, or, when manager access is
 * required, stores a callback on the activity and raises the passphrase dialog flag. In that case
 * the sign-out happens only if the callback later receives true. Signing out removes the stored
 * access token from the default preferences, starts the login screen with the home screen's class
 * name as the next destination, and finishes the task's activities.
 */
package ir.calrato.omidiptv.iptv.tv.view.pages

import android.content.Intent
import android.content.SharedPreferences
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Logout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.res.stringResource
import androidx.preference.PreferenceManager
import ir.calrato.omidiptv.data.iptv.services.ManagerPassphraseService
import ir.calrato.omidiptv.feature.general.view.pages.LoginActivity
import ir.calrato.omidiptv.iptv.tv.R

/**
 * Renders the main settings content for the IPTV screen.
 */
@Composable
internal fun IptvSettingsBodyContent(
    activity: IptvSettingsActivity,
    languages: MutableMap<String, String>,
    prefs: SharedPreferences,
    language: MutableState<String>,
    managerPassphraseService: ManagerPassphraseService,
    networkInterfaces: SnapshotStateMap<String, String>,
    serverAddress: MutableState<String>,
    showServerAddressScreen: MutableState<Boolean>,
    showPassphraseDialog: MutableState<Boolean>,
    boundNetworkInterface: MutableState<String>,
    boundNetworkInterfaceAvailable: MutableState<Boolean>,
    showNetworkInterfaceScreen: MutableState<Boolean>,
) {
    // The language item gets the same prefs and language state as the caller, so a choice made
    // there is seen by the caller without any return value.
    activity.SettingGroup(stringResource(R.string.settings_appearance)) {
        LanguageSettingItem(activity, languages, prefs, language)
    }

    // The network and server holders are passed through unchanged, and the item screens toggle the
    // show flags that the caller reads.
    activity.SettingGroup(stringResource(R.string.settings_system)) {
        SettingsItems(
            activity = activity,
            managerPassphraseService = managerPassphraseService,
            prefs = prefs,
            networkInterfaces = networkInterfaces,
            serverAddress = serverAddress,
            showServerAddressScreen = showServerAddressScreen,
            showPassphraseDialog = showPassphraseDialog,
            boundNetworkInterface = boundNetworkInterface,
            boundNetworkInterfaceAvailable = boundNetworkInterfaceAvailable,
            showNetworkInterfaceScreen = showNetworkInterfaceScreen,
        )
    }

    activity.SettingGroup(stringResource(R.string.settings_account)) {
        // The click lambda is remembered with the service and activity as keys, so it is rebuilt
        // only when one of them changes.
        activity.SettingItem(
            title = stringResource(R.string.settings_sign_out),
            icon = Icons.Rounded.Logout,
            onClick = remember(managerPassphraseService, activity) {
                {
                    // Signing out may need the manager passphrase first; the dialog result drives the callback.
                    if (managerPassphraseService.requireManagerAccessFor("sign_out_by_manager")) {
                        // The callback is stored before the dialog flag is raised, so it is
                        // already in place when a result arrives. On false it does nothing, and
                        // the user stays signed in.
                        activity.credentialsDialogCallback = { success ->
                            if (success) {
                                // This uses the default preferences rather than the prefs
                                // parameter, so the token is removed from that store.
                                val defaultSharedPreferences =
                                    PreferenceManager.getDefaultSharedPreferences(activity.baseContext)
                                with(defaultSharedPreferences.edit()) {
                                    remove("access_token")
                                    apply()
                                }
                                // The extra carries HomeActivity's fully qualified class name
                                // under LoginActivity.NEXT_ACTIVITY.
                                val intent = Intent(activity, LoginActivity::class.java).apply {
                                    putExtra(
                                        LoginActivity.NEXT_ACTIVITY,
                                        HomeActivity::class.java.name
                                    )
                                }
                                activity.startActivity(intent)
                                // finishAffinity closes this activity and those below it with the
                                // same affinity, so Back cannot return to the signed-in screens.
                                activity.finishAffinity()
                            }
                        }
                        // Raising this shared flag is the only step here that asks for the
                        // passphrase; the sign-out waits for the stored callback.
                        showPassphraseDialog.value = true
                    } else {
                        // These are the same steps as the confirmed branch, run immediately when
                        // "sign_out_by_manager" needs no manager access.
                        val defaultSharedPreferences =
                            PreferenceManager.getDefaultSharedPreferences(activity.baseContext)
                        with(defaultSharedPreferences.edit()) {
                            remove("access_token")
                            apply()
                        }
                        val intent = Intent(activity, LoginActivity::class.java).apply {
                            putExtra(LoginActivity.NEXT_ACTIVITY, HomeActivity::class.java.name)
                        }
                        activity.startActivity(intent)
                        activity.finishAffinity()
                    }
                }
            }
        )
    }
}
