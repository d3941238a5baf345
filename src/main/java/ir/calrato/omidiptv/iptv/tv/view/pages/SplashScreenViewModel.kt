/*
 * Runs the start-up sequence behind the splash screen and decides whether the user goes to
 * onboarding, login or home. initWorkers reads the saved first-launch flag and calls
 * checkConnectionAndLoadData. That method either raises a dialog, or binds the saved network
 * interface and pings the server on an IO coroutine. A good ping leads to the force-update check,
 * and then to login or home depending on the stored access token. The show* flags are Compose
 * state read by the dialogs, and the dialog callbacks call the check again, so it can run several
 * times in one session.
 */
package ir.calrato.omidiptv.iptv.tv.view.pages

import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.util.Log

import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.preference.PreferenceManager

import com.android.volley.AuthFailureError

import ir.calrato.omidiptv.data.iptv.ApiClient
import ir.calrato.omidiptv.data.iptv.models.StarterData
import ir.calrato.omidiptv.feature.general.service.NetworkService
import ir.calrato.omidiptv.feature.general.view.pages.LoginActivity
import ir.calrato.omidiptv.iptv.tv.R

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.system.exitProcess

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Uses the given activity for preferences, package lookups, starting the next screen and finishing
 * itself.
 */
class SplashScreenViewModel(
    val context: ComponentActivity,
) {
    companion object {
        const val TAG = "SplashScreen"
    }

    /**
     * In-memory copy of "first_launch_passed", read in onLoading. The onboarding callbacks set it
     * to true so that a repeated check skips onboarding.
     */
    var firstLaunchPassed = false
    /**
     * Compose state: setting one of these recomposes whichever dialog reads it.
     */
    var showConnectionFailedDialog by mutableStateOf(false)
    var showForceUpdateDialog by mutableStateOf(false)
    var showOnboardingDialog by mutableStateOf(false)

    /**
     * Stays "v" if the package lookup in loadVersion throws.
     */
    var appVersion by mutableStateOf("v")
    val networkService = NetworkService(context)
    /**
     * Holds server_address, bound_network_interface, first_launch_passed and access_token.
     */
    val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Runs before the first composition, so body already shows the version.
     */
    init {
        loadVersion()
    }

    /**
     * The splash itself: the logo on the brand colour with the version under it. It stays behind
     * the dialogs until the start goes on to login or home.
     */
    @Composable
    fun body() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(15, 67, 114)),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(R.drawable.logo_full_white),
                contentDescription = null,
                modifier = Modifier.width(240.dp)
            )
            Text(text = appVersion, color = Color.White, fontSize = 10.sp)
        }
    }

    /**
     * Starts the start-up work once the splash is shown: the ping queue, then onboarding on the
     * first launch or the connection check.
     */
    fun initWorkers() {
        onLoading()
    }

    fun onLoading() {
        ApiClient.INSTANCE.initPingQueue(context)
        // Read before the check because checkConnectionAndLoadData branches on it; on a fresh
        // install the default false leads to onboarding.
        firstLaunchPassed = prefs.getBoolean("first_launch_passed", false)

        checkConnectionAndLoadData()
    }

    private fun loadVersion() {
        try {
            val packageInfo = context.applicationContext.packageManager
                .getPackageInfo(context.applicationContext.packageName, 0)
            val versionName = packageInfo.versionName
            // For example, versionName "1.4.0" becomes "v1.4.0".
            this.appVersion = "v${versionName!!}"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun checkConnectionAndLoadData() {
        val serverAddress = prefs.getString("server_address", "http://your_domain:8080")
        val boundNetworkInterface = prefs.getString("bound_network_interface", "System Default")

        // Comes before the address test, so on a first launch the saved address is never looked
        // at.
        if (!firstLaunchPassed) {
            Log.d(TAG, "this is the first launch of the app.")
            showOnboardingDialog = true
            return
        }

        // An address equal to the default above means none has been saved, so the failure dialog
        // is shown instead of a ping.
        if (serverAddress == "http://your_domain:8080") {
            showConnectionFailedDialog = true
            return
        }

        Log.d(TAG, "boundNetworkInterface: $boundNetworkInterface")

        try {
            networkService.bindNetworkInterface(boundNetworkInterface!!)
        }
        catch (e: Exception) {
            Log.d(TAG, "Interface \"$boundNetworkInterface\" Binding Error.")

            // Hides onboarding so that only the failure dialog is up when this runs after
            // onOnboardingDialogDone.
            showOnboardingDialog = false
            showConnectionFailedDialog = true
            return
        }

        // The address is passed on only after the interface is bound without error.
        ApiClient.INSTANCE.setServerAddress(serverAddress!!)

        // Any uncaught failure while loading shows the connection failed dialog
        val exceptionHandler = object : CoroutineExceptionHandler, AbstractCoroutineContextElement(
            CoroutineExceptionHandler
        ) {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                showConnectionFailedDialog = true
                exception.printStackTrace()
            }
        }
        // A new scope is built on each call, and the ping and loading below run off the main
        // thread.
        val scope = CoroutineScope(Dispatchers.IO + exceptionHandler)
        scope.launch {
            val pingSuccessful = ApiClient.INSTANCE.pingServer(context)
            if (!pingSuccessful) {
                Log.d(TAG, "Ping failed.")

                showOnboardingDialog = false
                showConnectionFailedDialog = true
                return@launch
            } else {
                Log.d(TAG, "Ping successful.")
                // The flag is stored only after a successful ping; onboarding alone leaves it
                // stored as false.
                val editor = prefs.edit()
                editor.putBoolean("first_launch_passed", true)
                editor.apply()
            }

            // This local shadows the appVersion field and holds the bare version name without "v".
            // It stays empty if the lookup throws.
            var appVersion = ""
            try {
                val packageInfo = context.applicationContext.packageManager
                    .getPackageInfo(context.applicationContext.packageName, 0)
                appVersion = packageInfo.versionName!!
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            showForceUpdateDialog = ApiClient.INSTANCE.isRequiredForceUpdate(
                context,
                "OMID_IPTV",
                "ANDROID_TV",
                appVersion
            )
            // When an update is required, the flow stops here with the splash and the dialog
            // shown.
            if (showForceUpdateDialog) return@launch

            val accessToken = prefs.getString("access_token", null)
            if (accessToken == null) {
                Log.d(TAG, "Access token is not exists. Opening login page.")

                // The HomeActivity class name goes in the NEXT_ACTIVITY extra.
                var intent = Intent(context, LoginActivity::class.java)
                intent.putExtra(LoginActivity.NEXT_ACTIVITY, HomeActivity::class.java.name)
                context.startActivity(intent)
                context.finish()
            } else {
                Log.d(TAG, "Access token exists.")

                try {
                    StarterData.INSTANCE.load(context, 2000L)
                    var intent = Intent(context, HomeActivity::class.java)
                    context.startActivity(intent)
                    context.finish()
                } catch (e: AuthFailureError) {
                    Log.d(TAG, "Auth failed. Opening login page.")

                    prefs.edit().remove("access_token").apply()
                    var intent = Intent(context, LoginActivity::class.java)
                    intent.putExtra(LoginActivity.NEXT_ACTIVITY, HomeActivity::class.java.name)
                    context.startActivity(intent)
                    context.finish()
                }
            }
        }
    }

    /**
     * Retry: hides the dialog and runs the whole check again with the stored address and
     * interface.
     */
    fun onConnectionFailedDialogDone() {
        showConnectionFailedDialog = false

        checkConnectionAndLoadData()
    }

    /**
     * Exits the process with status -1.
     */
    fun onConnectionFailedDialogDismiss() {
        exitProcess(-1)
    }

    fun onOnboardingDialogDone(ip: String, port: Int, ifaceName: String) {
        val editor = prefs.edit()
        editor.putString("server_address", "http://$ip:$port")
        editor.putString("bound_network_interface", ifaceName)
        editor.putBoolean("first_launch_passed", true)

        firstLaunchPassed = true

        editor.apply()

        checkConnectionAndLoadData()
    }

    /**
     * Marks the first launch as passed in memory only, so a retry from the failure dialog skips
     * onboarding. The stored flag stays unchanged until a ping succeeds.
     */
    fun onOnboardingDialogDismiss() {
        firstLaunchPassed = true
        showOnboardingDialog = false
        showConnectionFailedDialog = true
    }

    /**
     * Same exit as the connection dialog.
     */
    fun onForceUpdateDialogDismiss() {
        exitProcess(-1)
    }
}
