package ir.calrato.omidiptv.iptv.tv.view.pages

import android.content.SharedPreferences
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.preference.PreferenceManager
import ir.calrato.omidiptv.data.iptv.services.ManagerPassphraseService

/**
 * The values IptvSettingsBodyContent takes. The saved ones start at loadIptvSettings' defaults and
 * are filled by it.
 */
class IptvSettingsState(activity: IptvSettingsActivity) {
    val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
    val managerPassphraseService = ManagerPassphraseService(activity)

    // Keys are what the "language" preference stores: "System" keeps the device language, the
    // others are the language codes the app handles (HomeViewModel switches to the Persian
    // calendar for "fa").
    val languages = mutableMapOf(
        "System" to "System",
        "en" to "English",
        "fa" to "فارسی",
    )
    val networkInterfaces = mutableStateMapOf<String, String>()
    val language = mutableStateOf("System")
    val serverAddress = mutableStateOf("")
    val boundNetworkInterface = mutableStateOf("System Default")
    val boundNetworkInterfaceAvailable = mutableStateOf(true)

    val showServerAddressScreen = mutableStateOf(false)
    val showNetworkInterfaceScreen = mutableStateOf(false)
    val showPassphraseDialog = mutableStateOf(false)
    val isWaitingCredentialsDialog = mutableStateOf(false)
}
