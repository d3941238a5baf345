/*
 * Registers each network interface's first IPv4 subnet with AutoDiscoveryService on
 * AutoDiscoveryViewModel.AUTO_PORT, then starts discovery. Status updates in the Resolved state
 * are gathered in a local list. When discovery finishes, the first one collected goes to
 * onSuccess, or onDismiss is called if none were found. Both callbacks are read only when
 * discovery finishes, so they must be set before then.
 */
package ir.calrato.omidiptv.feature.general.view.components

import android.content.Context
import android.util.Log
import ir.calrato.omidiptv.feature.general.dataholder.AutoDiscoveryDestination
import ir.calrato.omidiptv.feature.general.dataholder.AutoDiscoveryDestinationState
import ir.calrato.omidiptv.feature.general.service.AutoDiscoveryService
import ir.calrato.omidiptv.feature.general.service.NetworkService
import java.net.Inet4Address

class OnboardingViewModel(val context: Context) {
    companion object {
        const val TAG = "OnboardingViewModel"
    }

    /**
     * Both default to no-ops; OnboardingDialog replaces them before calling onLoading.
     */
    var onDismiss: () -> Unit = {}
    var onSuccess: (ip: String, port: Int, networkInterface: String) -> Unit = { _, _, _ -> }

    val autoDiscoveryService = AutoDiscoveryService(context = context)
    val networkService = NetworkService(context = context)

    suspend fun onLoading() {
        // Each map key is the interface name, used both in log messages and as the range's
        // networkInterface.
        for (interfaceEntry in networkService.getNetworkInterfaceMap()) {
            val networkInterfaceInfo =
                networkService.getNetworkInterfaceInfo(network = interfaceEntry.value)

            // Only the first IPv4 address is used, so an interface with several gives one range
            // and an IPv6-only interface is skipped.
            val linkAddress =
                networkInterfaceInfo.linkAddresses.firstOrNull { linkAddress -> linkAddress.address is Inet4Address }

            if (linkAddress == null) {
                Log.d(TAG, "Interface ${interfaceEntry.key} has no IPv4.")
                continue
            }

            // Drop the leading "/" of InetAddress.toString().
            val ip = linkAddress.address.toString().substring(1)

            autoDiscoveryService.addIpRange(
                ip = ip,
                cidr = linkAddress.prefixLength,
                port = AutoDiscoveryViewModel.AUTO_PORT,
                networkInterface = interfaceEntry.key,
            )
        }

        // List of found destinations.
        val myDestinations = mutableListOf<AutoDiscoveryDestination>()

        // The list is local and filled in by onStatChanged, so its order is the order in which
        // destinations resolved.
        autoDiscoveryService.start(
            onFinished = {
                when {
                    myDestinations.isNotEmpty() -> {
                        Log.d(TAG, "Found ${myDestinations.size} destination.")

                        // Only the first resolved destination is reported; any others appear only
                        // in the count logged above.
                        onSuccess(
                            myDestinations[0].ip,
                            myDestinations[0].port,
                            myDestinations[0].networkInterface
                        )
                    }

                    else -> {
                        Log.d(TAG, "Not found any destination.")

                        // Reached when no update arrived in the Resolved state before discovery
                        // finished.
                        onDismiss()
                    }
                }
            },
            onStatChanged = {
                when (it.state) {
                    // Any other state is ignored, so only Resolved updates count toward success.
                    AutoDiscoveryDestinationState.Resolved -> {
                        myDestinations.add(it)

                        Log.d(
                            TAG,
                            "Resolved \"${it.ip}:${it.port}\" on \"${it.networkInterface}\" network interface."
                        )
                    }

                    else -> {

                    }
                }
            }
        )
    }
}
