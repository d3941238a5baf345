/*
 * Lists the device's current networks keyed by interface name and binds the whole process to one
 * of them, or back to the system default. Every lookup rebuilds the map from ConnectivityManager,
 * so each call sees the networks present at that moment, and no state is kept but the manager. The
 * name set adds a "System Default" entry, which the bind method treats as clearing the binding.
 */
package ir.calrato.omidiptv.feature.general.service

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network

class NetworkService(val context: Context) {
  private val connectivityManager: ConnectivityManager

  init {
    connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
  }

  fun getNetworkInterfaceMap(): MutableMap<String, Network> {
    val networks = connectivityManager.allNetworks
    val map = mutableMapOf<String, Network>()
    map.clear()

    for (network in networks) {
      // A network gone since the listing, or without an interface name, is skipped. Networks
      // sharing an interface name keep only the last one listed.
      val interfaceName = connectivityManager.getLinkProperties(network)?.interfaceName ?: continue
      map[interfaceName] = network
    }

    return map
  }


  fun getNetworkInterfaceNames(): MutableSet<String> {
    // The insertion-ordered set keeps "System Default" first, ahead of the real interface names.
    val interfaces = mutableSetOf("System Default")
    interfaces.addAll(getNetworkInterfaceMap().keys)
    return interfaces
  }

  fun existsNetworkInterface(interfaceName: String): Boolean {
    return getNetworkInterfaceNames().contains(interfaceName)
  }

  fun getNetworkInterfaceByName(interfaceName: String): Network? {
    return getNetworkInterfaceMap()[interfaceName]
  }

  fun bindNetworkInterface(interfaceName: String): Boolean {

    if (!existsNetworkInterface(interfaceName)) throw Exception("Not found interface name $interfaceName to bind.")
    else if (interfaceName == "System Default") {
      // Binding to null restores the system's default network
      return connectivityManager.bindProcessToNetwork(null)
    }
    // The existence check and this lookup each query the networks again, so a network lost in
    // between yields null here, which clears the binding just like System Default.
    return connectivityManager.bindProcessToNetwork(getNetworkInterfaceByName(interfaceName))
  }

  /**
   * The !! throws NullPointerException when the network is no longer known to the manager.
   */
  fun getNetworkInterfaceInfo(network: Network): LinkProperties {
    return connectivityManager.getLinkProperties(network)!!
  }

}
