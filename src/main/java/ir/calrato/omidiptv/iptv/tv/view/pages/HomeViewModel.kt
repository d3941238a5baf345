/*
 * Backs the home screen's Compose UI with observable state for branding, user name, clock and a
 * connection-error flag, plus handlers that open other activities. The context must also be a
 * LifecycleOwner, because the clock loop and the network callback are tied to its lifecycle and
 * both casts throw otherwise. onLoading copies branding from StarterData, then starts a
 * once-a-second clock loop. On API 24 and above it also registers a network callback that re-runs
 * checkConnection on each network gain or loss. checkConnection pings the server, first binding to
 * an interface chosen in preferences when one is set, and sets showConnectionError from the
 * outcome; the error dialog's handlers either retry that check or end the process.
 */
package ir.calrato.omidiptv.iptv.tv.view.pages

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build
import android.util.Log

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager

import com.ibm.icu.text.SimpleDateFormat
import com.ibm.icu.util.Calendar
import com.ibm.icu.util.ULocale

import ir.calrato.omidiptv.data.iptv.ApiClient
import ir.calrato.omidiptv.data.iptv.models.StarterData
import ir.calrato.omidiptv.feature.demo.view.pages.InvoiceActivity
import ir.calrato.omidiptv.feature.demo.view.pages.PoolActivity
import ir.calrato.omidiptv.feature.demo.view.pages.RestaurantActivity
import ir.calrato.omidiptv.feature.general.service.NetworkService
import ir.calrato.omidiptv.feature.general.view.pages.AboutActivity
import ir.calrato.omidiptv.feature.iptv.view.pages.IptvActivity
import ir.calrato.omidiptv.feature.vod.view.pages.VodHome

import kotlin.system.exitProcess

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeViewModel(
    private val context: Context
) {
    companion object {
        const val TAG = "HomeViewModel"
    }

    /**
     * These are Compose state fields seeded from StarterData at construction; onLoading reads the
     * same values again, so changes made to StarterData in between reach the UI.
     */
    var applicationTitle by mutableStateOf(StarterData.INSTANCE.applicationTitle)
    var applicationLogo by mutableStateOf(StarterData.INSTANCE.logo)
    var applicationHomeBg by mutableStateOf(StarterData.INSTANCE.homeBg)
    /**
     * This placeholder shows until the timer's first tick, which comes as soon as onLoading starts
     * the loop.
     */
    var clock by mutableStateOf("00:00")
    var day by mutableStateOf("-")
    var date by mutableStateOf("-")
    var username by mutableStateOf("")
    /**
     * This flag drives the connection-failed dialog. It is set true on a failed ping, a missing
     * interface or a bind error, and set false only after a successful ping.
     */
    var showConnectionError by mutableStateOf(false)

    /**
     * StarterData must hold a user with a name first, or the !! throws. Each call starts another
     * clock loop and registers another network callback.
     */
    fun onLoading() {
        applicationTitle = StarterData.INSTANCE.applicationTitle
        applicationLogo = StarterData.INSTANCE.logo
        applicationHomeBg = StarterData.INSTANCE.homeBg
        username = StarterData.INSTANCE.user?.name!!

        startDateTimeTimer()
        monitorNetworkChanges()
    }

    private fun startDateTimeTimer() {
        // The loop runs on the main thread in the activity's scope, so it writes the clock state
        // there and ends when the activity is destroyed.
        (context as LifecycleOwner).lifecycleScope.launch {
            // The clock is refreshed before the first delay so it fills at once, and the
            // one-second period keeps the minute display at most about a second behind.
            while (true) {
                refreshDateTime()
                delay(1000)
            }
        }
    }

    /**
     * network is the network just gained, or null for a loss or a manual retry.
     */
    internal fun checkConnection(network: Network? = null) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // A missing preference counts as "System Default", which takes the plain ping path.
        val ifaceSelected = preferences.getString("bound_network_interface", "System Default")

        if (ifaceSelected == "System Default") {
            // The ping runs on IO and its result is written back on Main, since the flag is
            // Compose state that the UI reads.
            CoroutineScope(Dispatchers.IO).launch {
                val success = ApiClient.INSTANCE.pingServer(context)
                withContext(Dispatchers.Main) {
                    showConnectionError = !success
                }
            }
        } else {
            val networkService = NetworkService(context)
            val ifaceNetwork = networkService.getNetworkInterfaceByName(ifaceSelected!!)

            Log.d(
                    TAG,
                    "network: $network, iface: $ifaceSelected, ifaceNetwork: $ifaceNetwork"
            )
            // This goes ahead only if the chosen interface exists and no network was given or the
            // given one is that interface. A gain of any other network, or a missing interface,
            // sets the error without pinging.
            if (ifaceNetwork != null && (network == ifaceNetwork || network == null)) {
                try {
                    // If binding throws, the method returns before any ping and leaves the error
                    // set.
                    networkService.bindNetworkInterface(ifaceSelected)
                } catch (ex: Exception) {
                    Log.d(
                        TAG,
                        "Bind network interface $ifaceSelected error."
                    )
                    showConnectionError = true
                    return
                }
                CoroutineScope(Dispatchers.IO).launch {
                    val success = ApiClient.INSTANCE.pingServer(context)
                    withContext(Dispatchers.Main) {
                        showConnectionError = !success
                    }
                }
            } else {
                showConnectionError = true
            }
        }
    }

    @SuppressLint("NewApi")
    private fun monitorNetworkChanges() {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Below API 24 this method registers nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val builder = NetworkRequest.Builder()
            manager.registerNetworkCallback(
                builder.build(),
                object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) {
                        Log.e(TAG, "onAvailable network: ${manager.getLinkProperties(network)}")
                        // The gained network is passed so checkConnection can compare it with the
                        // chosen interface.
                        checkConnection(network)
                    }

                    override fun onLost(network: Network) {
                        Log.e(TAG, "onLost network: $network")
                        // No network is passed on a loss, so only the interface's existence is
                        // checked before binding and pinging again.
                        checkConnection()
                    }
                }.also { callback ->
                    // Unregistered with the activity, so it neither keeps the activity nor checks
                    // for it once it is gone.
                    (context as LifecycleOwner).lifecycle.addObserver(object : DefaultLifecycleObserver {
                        override fun onDestroy(owner: LifecycleOwner) = manager.unregisterNetworkCallback(callback)
                    })
                }
            )
        }
    }

    private fun refreshDateTime() {
        // Device language "fa" selects the Persian calendar, and any other language uses en_US.
        val persianLocale = ULocale("fa_IR@calendar=persian")
        val englishLocale = ULocale("en_US")
        val locale = if (java.util.Locale.getDefault().language == "fa") persianLocale else englishLocale

        val jCalendar = Calendar.getInstance(locale)
        val cDate = jCalendar.time
        // HOUR is the 12-hour field (0–11), so 13:05 shows as 01:05 with no AM/PM marker.
        val cHour = jCalendar[Calendar.HOUR]
        val cMinute = jCalendar[Calendar.MINUTE]

        clock = String.format("%02d:%02d", cHour, cMinute)
        // EEEE gives the full weekday name, and d MMMM y gives the day number, full month name and
        // year.
        day = SimpleDateFormat("EEEE").format(cDate)
        date = SimpleDateFormat("d MMMM y").format(cDate)
    }

    /**
     * Each menu handler starts its activity from this context with no extras or flags.
     */
    fun onIptvMenuClicked() {
        val intent = Intent(context, IptvActivity::class.java)
        context.startActivity(intent)
    }

    fun onVodMenuClicked() {
        val intent = Intent(context, VodHome::class.java)
        context.startActivity(intent)
    }

    fun onInvoiceMenuClicked() {
        val intent = Intent(context, InvoiceActivity::class.java)
        context.startActivity(intent)
    }

    fun onRestaurantMenuClicked() {
        val intent = Intent(context, RestaurantActivity::class.java)
        context.startActivity(intent)
    }

    fun onSwimmingPoolClicked() {
        val intent = Intent(context, PoolActivity::class.java)
        context.startActivity(intent)
    }

    fun onSettingsMenuClicked() {
        val intent = Intent(context, IptvSettingsActivity::class.java)
        context.startActivity(intent)
    }

    fun onAboutMenuClicked() {
        val intentAbout = Intent(
            context,
            AboutActivity::class.java
        )
        // The version stays empty if the package lookup fails, so AboutActivity then gets an empty
        // version.
        var intentAboutAppVersion = ""
        try {
            intentAboutAppVersion = context.applicationContext.packageManager
                .getPackageInfo(
                    context.applicationContext.packageName,
                    0
                ).versionName!!
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        intentAbout.putExtra(AboutActivity.VERSION, intentAboutAppVersion)
        // DEBUG is always false when AboutActivity is opened from this screen.
        intentAbout.putExtra(AboutActivity.DEBUG, false)
        context.startActivity(intentAbout)
    }

    /**
     * This retries the same check the network callback runs; showConnectionError is set true again
     * only if the check fails.
     */
    fun onConnectionFailedDialogDone() {
        checkConnection()
    }

    fun onConnectionFailedDialogDismiss() {
        // This ends the whole process with status -1 rather than just finishing the activity.
        exitProcess(-1)
    }
}
