/*
 * Fills the settings screen's state from the shared preferences, using fixed defaults for missing
 * keys, then lists the device's network interfaces as choices. Each interface name is its own
 * label. If the saved interface is not among the listed names, it is still added with a marked
 * label and flagged as unavailable.
 */
package ir.calrato.omidiptv.iptv.tv.view.pages

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import ir.calrato.omidiptv.feature.general.service.NetworkService

fun loadIptvSettings(
    prefs: SharedPreferences,
    activity: IptvSettingsActivity,
    networkInterfaces: SnapshotStateMap<String, String>,
    language: MutableState<String>,
    serverAddress: MutableState<String>,
    boundNetworkInterface: MutableState<String>,
    boundNetworkInterfaceAvailable: MutableState<Boolean>
) {
    language.value = prefs.getString("language", "System")!!
    serverAddress.value = prefs.getString("server_address", "http://your_domain:8080")!!
    boundNetworkInterface.value = prefs.getString("bound_network_interface", "System Default")!!

    val networkService = NetworkService(activity.baseContext)
    val interfaceNames = networkService.getNetworkInterfaceNames()
    interfaceNames.forEach {
        // Putting an existing key overwrites its entry, so calling this again does not duplicate
        // names.
        networkInterfaces.put(it, it)
    }
    // The saved interface is no longer present; keep it selectable but mark it
    if (!interfaceNames.contains(boundNetworkInterface.value)) {
        networkInterfaces[boundNetworkInterface.value] = "${boundNetworkInterface.value} [Not Available]"
        boundNetworkInterfaceAvailable.value = false
    }
}
