package ir.calrato.omidiptv

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.LinkAddress
import android.net.LinkProperties
import android.net.NetworkInfo
import android.os.Looper
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import server.HotelServer
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * What the job tests share: the server stand-in started in-process on 127.0.0.1 and a free port,
 * the device's saved settings pointed at it, loopback network interfaces, and waiting for the
 * app's background work.
 */
object TestEnv {
    const val USERNAME = "room101"
    const val PASSWORD = "1234"

    private var server: HttpServer? = null

    val address: String
        get() {
            if (server == null) server = HotelServer.start(0)
            return "http://127.0.0.1:${server!!.address.port}"
        }

    val context: Context get() = ApplicationProvider.getApplicationContext()

    fun prefs(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * A device past its first launch whose saved server is the stand-in, signed in or not, with
     * one loopback interface (the host's default network has no interface name).
     */
    fun savedServer(signedIn: Boolean = false) {
        loopbackInterfaces("eth0" to "127.0.0.1/8")
        val editor = prefs().edit()
            .putBoolean("first_launch_passed", true)
            .putString("server_address", address)
            .putString("bound_network_interface", "System Default")
        if (signedIn) editor.putString("access_token", token())
        editor.commit()
    }

    /** A token from the stand-in for the test user, as the login screen gets it. */
    fun token(): String {
        val body = "username=${URLEncoder.encode(USERNAME, "UTF-8")}&password=${URLEncoder.encode(PASSWORD, "UTF-8")}"
        val connection = URL("$address/api/v1/access-token").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.outputStream.use { it.write(body.toByteArray()) }
        val text = connection.inputStream.bufferedReader().readText()
        return Regex("\"token\"\\s*:\\s*\"([^\"]+)\"").find(text)!!.groupValues[1]
    }

    /** Gives the device one network interface per name, each with the given loopback address. */
    fun loopbackInterfaces(vararg interfaces: Pair<String, String>) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val shadow = shadowOf(connectivityManager)
        shadow.clearAllNetworks()
        interfaces.forEachIndexed { index, (name, cidr) ->
            val network = ShadowNetwork.newInstance(100 + index)
            val info = ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED
            )
            shadow.addNetwork(network, info)
            shadow.setLinkProperties(network, LinkProperties().apply {
                interfaceName = name
                addLinkAddress(LinkAddress(cidr))
            })
        }
    }

    /** Runs the main looper until the condition holds: Volley and the coroutines answer on it. */
    fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
