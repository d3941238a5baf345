/*
 * Holds one candidate server (an ip, port and network interface) together with its probe state,
 * and probes it over HTTP. ping marks the destination UnderScan, asks ApiClient to ping its http
 * address, then stores Resolved or NotResolved. onStatChanged runs after each of the two state
 * changes so callers can re-read state.
 */
package ir.calrato.omidiptv.feature.general.dataholder

import android.content.Context
import android.util.Log
import ir.calrato.omidiptv.data.iptv.ApiClient
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

class AutoDiscoveryDestination(
    val context: Context,
    var ip: String,
    var port: Int,
    var networkInterface: String,
    @JvmField var state: AutoDiscoveryDestinationState = AutoDiscoveryDestinationState.NotStarted,
) {
    companion object {
        const val TAG = "AutoDiscoveryDestination"
    }

    // How a found server is listed, and the address it is reached at.
    val name: String
        get() = "$ip:$port"
    val uri: String?
        get() = "http://$ip:$port"

    fun setState(state: AutoDiscoveryDestinationState) {
        this.state = state
    }

    override fun toString(): String {
        return "Ip { ip: $ip, port: $port, interface: $networkInterface, state: $state }"
    }

    suspend fun ping(
        onStatChanged: () -> Unit = {}
    ) {
        // If the coroutine is already cancelled, this throws before any state change or callback.
        currentCoroutineContext().ensureActive()
        setState(AutoDiscoveryDestinationState.UnderScan)
        Log.d(TAG, "Starting pinging of ${this@AutoDiscoveryDestination} on ${Thread.currentThread().name}")
        onStatChanged()
        val target = "http://$ip:$port"
        if (ApiClient.INSTANCE.pingServer(context, target, 2000)) {
            setState(AutoDiscoveryDestinationState.Resolved)
        } else {
            setState(AutoDiscoveryDestinationState.NotResolved)
        }
        onStatChanged()
        Log.d(TAG, "Completed pinging of ${this@AutoDiscoveryDestination}")
    }
}
