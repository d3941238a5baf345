/*
 * Pings a list of IPv4 destinations concurrently and keeps a Compose-observable tally of their
 * states. Callers fill the list with addIp or addIpRange, then call start, which launches a
 * background job on the IO dispatcher. That job groups destinations by network interface, binds
 * each interface in turn and pings its destinations with at most 128 running at once. Each ping
 * callback or cancellation recounts the tally through refreshStat and calls the per-destination
 * callback. When the groups end or the scan is cancelled, the interface saved in preferences is
 * bound again and onFinished runs.
 */
package ir.calrato.omidiptv.feature.general.service

import android.content.Context
import android.util.Log
import androidx.compose.runtime.mutableStateOf
import androidx.preference.PreferenceManager
import ir.calrato.omidiptv.feature.general.dataholder.AutoDiscoveryDestination
import ir.calrato.omidiptv.feature.general.dataholder.AutoDiscoveryDestinationState
import ir.calrato.omidiptv.feature.general.dataholder.AutoDiscoveryStat
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore

class AutoDiscoveryService(val context: Context) {
    companion object {
        val TAG = "ServerAutoDiscoveryService"
    }

    private var job: Job? = null
    /**
     * Destinations in insertion order; the scan coroutine reads it while refreshStat recounts it
     * from many ping coroutines.
     */
    internal val ipList: MutableList<AutoDiscoveryDestination> = mutableListOf()
    var stat = mutableStateOf(
        AutoDiscoveryStat(
            total = 0,
            resolved = 0,
            notResolved = 0,
            processed = 0,
            cancelled = 0,
            notStarted = 0,
            underScan = 0
        )
    )
    /**
     * Replaced by start; called at the end of the scan job.
     */
    var onFinished: () -> Unit = {}

    fun addIp(ip: String, port: Int, networkInterface: String) {
        ipList.add(AutoDiscoveryDestination(context, ip, port, networkInterface))
    }

    fun addIpRange(ip: String, cidr: Int, port: Int, networkInterface: String) {
        val ipSeg = ip.split(".")
        val ipInt =
            (ipSeg[0].toUInt() shl 24) or (ipSeg[1].toUInt() shl 16) or (ipSeg[2].toUInt() shl 8) or ipSeg[3].toUInt()
        // For cidr 24 this is 0xFFFFFFFF shifted left by 8, giving 0xFFFFFF00.
        val netInt = ((0xffffffff.toUInt()) shl (32 - cidr))
        val ipMin = ipInt and (netInt)
        val ipMax = ipInt or (netInt.inv())

        for (ipToCheck in ipMin..ipMax) {
            val a = ((ipToCheck shr 24) and 0xff.toUInt())
            val b = ((ipToCheck shr 16) and 0xff.toUInt())
            val c = ((ipToCheck shr 8) and 0xff.toUInt())
            val d = ((ipToCheck) and 0xff.toUInt())
            addIp(
                "$a.$b.$c.$d",
                port,
                networkInterface
            )
        }
    }

    /**
     * Returns the Job at once without waiting; the launched coroutine is a child of it, so
     * cancelling the returned Job cancels the whole scan.
     */
    private suspend fun processIps(
        concurrencyLevel: Int,
        onStatChanged: (AutoDiscoveryDestination) -> Unit = {},
    ): Job {
        val job = Job()
        CoroutineScope(Dispatchers.IO + job).launch {
            //****** Process IPs to find Reachable servers
            val semaphore = Semaphore(concurrencyLevel)
            // Destinations are grouped by network interface; each interface is bound
            // before its destinations are pinged.
            val networkService = NetworkService(context)

            // groupBy keeps the order in which each interface first appears in ipList.
            val ipsGroupedByNetworkInterface = ipList.groupBy { it.networkInterface }

            for ((interfaceName, ips) in ipsGroupedByNetworkInterface) {

                try {
                    Log.d(TAG, "Binding network interface $interfaceName ...")
                    networkService.bindNetworkInterface(interfaceName)
                } catch (e: Exception) {
                    Log.e(TAG, "Binding Error. Ignore interface IPs. Continue next interface.")
                    // Destinations of an interface that fails to bind are never pinged and keep
                    // their current state.
                    continue
                }

                // Ping the destinations, limited by the semaphore
                val jobs = mutableListOf<Job>()
                for (ipToCheck in ips) {
                    val jobIp = launch {
                        // Acquired inside each child, so every child is launched up front but at
                        // most 128 run ping at once. A child cancelled while still waiting here
                        // never enters the try, so its state is not set to Canceled.
                        semaphore.acquire()
                        try {
                            ipToCheck.ping {
                                // refresh the stat
                                refreshStat()

                                // Callback for raising the event
                                onStatChanged(ipToCheck)
                            }
                        } catch (e: CancellationException) {
                            // Marks the destination before rethrowing, so the tally counts it as
                            // cancelled.
                            ipToCheck.state = AutoDiscoveryDestinationState.Canceled

                            // refresh the stat
                            refreshStat()

                            // Callback for raising the event
                            onStatChanged(ipToCheck)

                            Log.d(TAG, "Processing of $ipToCheck was cancelled.")

                            // Throw the cancellation exception
                            throw e
                        } finally {
                            // Runs on success, failure and cancellation alike, so a slot is never
                            // held by a finished child.
                            semaphore.release()
                        }
                    }
                    jobs.add(jobIp)
                }

                // The next interface is bound only after every destination of this one has
                // finished. A cancelled scan stops waiting here and goes on to bind the settings'
                // interface again and report its end.
                try {
                    jobs.joinAll()
                } catch (e: CancellationException) {
                    // joinAll throws when this coroutine is cancelled, and the loop ends here so
                    // the remaining interfaces are skipped.
                    break
                }
            }

            // set back to settings network interface
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val interfaceName =
                preferences.getString(
                    "bound_network_interface",
                    "System Default",
                )

            try {
                Log.d(TAG, "Binding network interface $interfaceName ...")
                networkService.bindNetworkInterface(interfaceName!!)
            } catch (e: Exception) {
                Log.e(TAG, "Binding setting's network interface error. ${e.message}.")
            }

            //Callback for raising the event
            onFinished()
        }

        return job
    }


    suspend fun start(
        onFinished: () -> Unit = {},
        onStatChanged: (AutoDiscoveryDestination) -> Unit = {}
    ) {
        this.onFinished = onFinished
        // cancel acts on the job stored by the most recent start.
        job = processIps(128, onStatChanged)
    }

    suspend fun cancel() {
        Log.d(TAG, "Cancelling The Job ...")
        // Suspends until the scan coroutine completes, which includes the settings rebinding and
        // onFinished that run after its loop exits.
        job?.cancelAndJoin()
        Log.d(TAG, "Job Cancelled.")
    }

    /**
     * Synchronized because many ping coroutines call it at once. processed counts only Resolved
     * and NotResolved, e.g. 10 Resolved, 40 NotResolved, 6 UnderScan and 200 NotStarted give total
     * 256 and processed 50. A fresh copy is assigned instead of mutating the held object.
     */
    @Synchronized
    internal fun refreshStat() {
        val stat = ipList.groupingBy { ipDestination -> ipDestination.state }.eachCount()
        var updateStat = this.stat.value.copy()
        updateStat.total = ipList.size
        updateStat.resolved = stat[AutoDiscoveryDestinationState.Resolved] ?: 0
        updateStat.notResolved = stat[AutoDiscoveryDestinationState.NotResolved] ?: 0
        updateStat.cancelled = stat[AutoDiscoveryDestinationState.Canceled] ?: 0
        updateStat.notStarted = stat[AutoDiscoveryDestinationState.NotStarted] ?: 0
        updateStat.underScan = stat[AutoDiscoveryDestinationState.UnderScan] ?: 0
        updateStat.processed = updateStat.resolved + updateStat.notResolved
        this.stat.value = updateStat
    }

    fun clearStat() {
        var updateStat = this.stat.value.copy()
        // Total keeps the current list size while every counter goes back to zero.
        updateStat.total = ipList.size
        updateStat.resolved = 0
        updateStat.notResolved = 0
        updateStat.cancelled = 0
        updateStat.notStarted = 0
        updateStat.underScan = 0
        updateStat.processed = 0
        this.stat.value = updateStat
    }

    fun clear() {
        clearStat()
        ipList.clear()
    }

    fun getStat():AutoDiscoveryStat{
        // Recounts first, so the returned value matches the current destination states.
        refreshStat()
        return stat.value
    }

    fun getResolvedIps(): List<AutoDiscoveryDestination> {
        return ipList.filter { it.state == AutoDiscoveryDestinationState.Resolved }
    }
}
