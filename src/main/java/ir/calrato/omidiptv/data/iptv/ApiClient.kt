/*
 * Wraps a backend's REST API in suspend functions that fetch JSON over Volley and turn it into app
 * models. Requests go through getUrl or postUrl, which read an access token from the default
 * shared preferences, send it as a Bearer header, and then either resume the coroutine with the
 * response or throw the Volley error. One shared instance holds the server address, a main queue
 * created on first use, an optional ping queue, and an in-memory copy of the channel list that
 * getGroupedIPTVChannels reuses. Call setServerAddress before requests that rely on baseUrl;
 * pingServer uses the main queue until initPingQueue has run.
 */
package ir.calrato.omidiptv.data.iptv

import android.content.Context
import android.util.Log
import androidx.preference.PreferenceManager
import com.android.volley.ClientError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.Volley
import ir.calrato.omidiptv.data.iptv.models.ApplicationSettings
import ir.calrato.omidiptv.data.iptv.models.IPTVChannel
import ir.calrato.omidiptv.data.iptv.models.IPTVChannelGroup
import ir.calrato.omidiptv.data.iptv.models.User
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import org.json.JSONArray
import org.json.JSONObject

/**
 * The constructor is private, so callers reach the single instance through INSTANCE, and every
 * field below is shared by all of them.
 */
class ApiClient private constructor() {

    private var serverAddress: String = ""

    fun setServerAddress(serverAddress: String) {
        this.serverAddress = serverAddress
    }

    /**
     * A stored address S gives S/api/v1, and each request path is appended to that.
     */
    val baseUrl: String
        get() = this.serverAddress + "/api/v1"

    /**
     * queue is created on the first request by getUrl or postUrl. pingQueue is created only by
     * initPingQueue.
     */
    private var queue: RequestQueue? = null
    private var pingQueue: RequestQueue? = null

    /**
     * Holds the channels from the last fetch. An empty list counts as not loaded, so an empty
     * server result is fetched again on every call.
     */
    private var _allIPTVChannels: List<IPTVChannel> = listOf()

    /**
     * Suspends until Volley calls one of the listeners. Success resumes with the parsed
     * JSONObject, and failure throws the VolleyError, for example ClientError on a 4xx status,
     * which callers below catch by type.
     */
    private suspend fun getUrl(context: Context, url: String, serverAddress: String? = null, timeoutMs: Int? = null, requestQueue: RequestQueue? = null): JSONObject = suspendCoroutine {
            continuation ->
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        var token = sharedPref.getString("access_token", null)
        // With no stored token the header is sent as "Bearer " with nothing after it.
        var authToken = "Bearer "
        if(token != null) {
            authToken = "Bearer $token"
        }
        // An explicit serverAddress replaces the stored one for this call only, so a server can be
        // pinged before it is saved.
        val request = MyJsonObjectRequest(
            Request.Method.GET,
            if (serverAddress == null) this.baseUrl + url else serverAddress + "/api/v1" + url,
            null,
            headers = mapOf("Authorization" to authToken),
            Response.Listener { response ->
                continuation.resume(
                    response
                )
            },
            Response.ErrorListener { error ->
                continuation.resumeWithException(
                    error
                )
            }
        )
        // Allows one retry with backoff multiplier 1. Volley grows the timeout by its own value on
        // a retry, so 15000 ms becomes 30000 ms for the second attempt.
        if (timeoutMs != null) {
            request.retryPolicy = DefaultRetryPolicy(
                timeoutMs,
                1, 1f)
        }
        // Turns off Volley's response cache so every call reaches the server.
        request.setShouldCache(false)
        // A caller-supplied queue such as pingQueue is used as given, and otherwise the shared
        // main queue is created if needed.
        if (requestQueue == null) {
            if (queue == null) {
                queue = Volley.newRequestQueue(context)
            }
            queue!!.add(request)
        } else {
            requestQueue.add(request)
        }
    }

    /**
     * Always posts to baseUrl on the main queue with Volley's default retry policy. params is the
     * body passed to MyJsonObjectRequest.
     */
    private suspend fun postUrl(context: Context, url: String, params: Map<String, String>): JSONObject = suspendCoroutine {
            continuation ->
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        var token = sharedPref.getString("access_token", null)
        var authToken = "Bearer "
        if(token != null) {
            authToken = "Bearer $token"
        }
        if (queue == null) {
            queue = Volley.newRequestQueue(context)
        }
        val request = MyJsonObjectRequest(
            Request.Method.POST,
            this.baseUrl + url,
            params,
            headers = mapOf("Authorization" to authToken),
            Response.Listener { response ->
                continuation.resume(
                    response
                )
            },
            Response.ErrorListener { error ->
                continuation.resumeWithException(
                    error
                )
            }
        )
        request.setShouldCache(false)
        queue!!.add(request)
    }

    /**
     * Fetches from the server only when forceFetch is true or the cached list is empty, and
     * otherwise returns the cached list unchanged. perPage=-1 is sent in the query.
     */
    suspend fun getAllIPTVChannels(context: Context, forceFetch: Boolean = false): List<IPTVChannel> {
        if (forceFetch || _allIPTVChannels.isEmpty()) {
            val response = getUrl(context, "/users/me/iptv-channels?perPage=-1")
            // The response must carry a data array holding one JSON object per channel.
            val data = response.get("data") as JSONArray
            _allIPTVChannels = (0 until data.length()).map { index ->
                val channelJson = data.getJSONObject(index)

                IPTVChannel().apply {
                    id = channelJson.getLong("id")

                    title = channelJson.getString("title")

                    // A null logoUrl in the JSON becomes an empty string.
                    logoUrl = if (!channelJson.isNull("logoUrl")) {
                        channelJson.getString("logoUrl")
                    } else {
                        ""
                    }

                    // No background image is read from the response, so it is always empty here.
                    backgroundImageUrl = ""

                    videoUrl = channelJson.getString("url")

                    number = channelJson.getInt("number")

                    // Groups come from the nested IptvChannelGroups array. An empty array gives an
                    // empty list, which groupIPTVChannels treats as ungrouped.
                    groups =
                        channelJson
                            .getJSONArray("IptvChannelGroups")
                            .let { iptvChannelGroupsJSONArray ->
                                (0 until iptvChannelGroupsJSONArray.length()).map { groupIndex ->
                                    val iptvChannelGroupJSON = iptvChannelGroupsJSONArray.getJSONObject(groupIndex)
                                    IPTVChannelGroup(
                                        iptvChannelGroupJSON.getLong("id"),
                                        iptvChannelGroupJSON.getString("name")
                                    )
                                }
                            }
                }
            }
        }

        return _allIPTVChannels
    }

    /**
     * A ClientError (4xx) means rejected credentials and returns false. Any other error propagates
     * to the caller.
     */
    suspend fun authAdminCredential(context: Context, username: String, password: String): Boolean {
        try {
            val response =  postUrl(context, "/auth?type=ADMIN", mapOf("username" to username, "password" to password))
            return response.getBoolean("data")
        } catch (e: ClientError) {
            return false
        }
    }

    suspend fun getCurrentUser(context: Context): User {
        val userJSON = getUrl(context, "/users/me")

        val user = User()
        // The id is read as an Int and widened to Long.
        user.id = (userJSON.get("id") as Int).toLong()
        user.type = userJSON.get("type") as String
        user.name = userJSON.get("name") as String
        user.username = userJSON.get("username") as String
        // Null email or phone values become empty strings.
        user.email = if (!userJSON.isNull("email")) userJSON.get("email") as String else ""
        user.phone = if (!userJSON.isNull("phone")) userJSON.get("phone") as String else ""

        return user
    }

    /**
     * A 404 returns "" to mean no version is known, and every other ClientError is rethrown.
     */
    suspend fun getLatestVersion(context: Context, application: String, type: String): String{
        try {
            val response = getUrl(context, "/client-apps/latest-version/$application/$type")
            return response.getJSONObject("data").get("version") as String
        }
        catch (clientError: ClientError) {
            if(clientError.networkResponse.statusCode == 404) {
                return ""
            }
            throw clientError
        }
    }

    /**
     * Sends currentVersion as a query parameter. As with getLatestVersion, a 404 yields "".
     */
    suspend fun getLatestNewerVersion(context: Context, application: String, type: String, currentVersion: String): String{
        try {
            val response =
                getUrl(context, "/client-apps/latest-newer-version/$application/$type?currentVersion=$currentVersion")
            return response.getJSONObject("data").get("version") as String
        }
        catch (clientError: ClientError) {
            if(clientError.networkResponse.statusCode == 404) {
                return ""
            }
            throw clientError
        }
    }

    /**
     * A 404 is treated as no forced update, so it returns false.
     */
    suspend fun isRequiredForceUpdate(context: Context, application: String, type: String, currentVersion: String): Boolean {
        try {
            val response =
                getUrl(context, "/client-apps/force-update-required/$application/$type?currentVersion=$currentVersion")
            return response.getBoolean("data")
        }
        catch (clientError: ClientError) {
            if(clientError.networkResponse.statusCode == 404) {
                return false
            }
            throw clientError
        }
    }

    /**
     * The token is read from the top-level token field, not from data.
     */
    suspend fun getAccessToken(context: Context, username: String, password: String): String{
        val response =  postUrl(context, "/access-token", mapOf("username" to username, "password" to password))
        return response.get("token") as String
    }

    /**
     * Any failure returns an empty list, so callers cannot tell an error apart from having no
     * modules activated.
     */
    suspend fun getActivatedModules(context: Context): List<String> {
        try {
            val response = getUrl(context, "/modules/activated-list")
            return (response.get("data") as JSONArray).toList() as List<String>
        }
        catch (e: Exception) {
            return listOf()
        }
    }

    /**
     * Returns true only when message equals "pong". Timeouts, HTTP errors and malformed bodies all
     * log and return false.
     */
    suspend fun pingServer(context: Context, serverAddress: String? = null, timeoutMs: Int = 15000): Boolean {
        return try {
            val response = getUrl(context, "/ping", serverAddress, timeoutMs, pingQueue)
            response.get("message") as String == "pong"
        }
        catch (e: Exception) {
            Log.d("Ping error", e.toString())
            false
        }
    }

    /**
     * Does nothing once the queue exists. A queue built by hand must be started, unlike one from
     * Volley.newRequestQueue. The third constructor argument is the network thread pool size, here
     * 256.
     */
    fun initPingQueue(context: Context) {
        if (pingQueue == null) {
            val cache = DiskBasedCache(context.cacheDir, 2 * 1024 * 1024) // 2MB cap
            val network = BasicNetwork(HurlStack())
            pingQueue = RequestQueue(cache, network, 4 * 64)
            pingQueue?.start()
        }
    }

    /**
     * Every one of the seven fields must be present, because getString and getBoolean throw
     * JSONException on a missing key.
     */
    suspend fun getApplicationSettings(context: Context): ApplicationSettings {
        val response = getUrl(context, "/app/settings")
        val data = response.get("data") as JSONObject
        return ApplicationSettings(
            data.getString("application_title"),
            data.getString("application_logo_url"),
            data.getString("application_home_background_image_url"),

            data.getString("manager_passphrase"),
            data.getBoolean("sign_out_by_manager"),
            data.getBoolean("set_server_address_by_manager"),
            data.getBoolean("set_network_interface_by_manager")
        )
    }

    /**
     * Uses the cached list unless forceFetch is set, then groups it with the default titles.
     */
    suspend fun getGroupedIPTVChannels(
        context: Context,
        withAllGroup: Boolean = false,
        forceFetch: Boolean = false
    ): Map<String, List<IPTVChannel>> {
        val allIPTVChannels = getAllIPTVChannels(context, forceFetch)
        return groupIPTVChannels(context, allIPTVChannels, withAllGroup)
    }

    /**
     * Example: A in groups news and sport and B with no groups, with withAllGroup true, gives
     * All=[A,B], news=[A], sport=[A], Ungrouped=[B]. A channel appears under each of its groups,
     * and the keys keep insertion order.
     */
    fun groupIPTVChannels(
        context: Context,
        iptvChannels: List<IPTVChannel>,
        withAllGroup: Boolean = false,
        allGroupTitle: String = "All",
        ungroupedGroupTitle: String = "Ungrouped"
    ): Map<String, List<IPTVChannel>> {
        val map = mutableMapOf<String, MutableList<IPTVChannel>>()

        if (withAllGroup) {
            // Copies the input so that later additions never change the caller's list.
            map[allGroupTitle] = iptvChannels.toMutableList()
        }

        val ungroupedChannels = mutableListOf<IPTVChannel>()

        iptvChannels
            .forEach { iptvChannel ->
                if (iptvChannel.groups.isEmpty()) {
                    ungroupedChannels.add(iptvChannel)
                } else {
                    iptvChannel.groups.forEach { group ->
                        if (!map.containsKey(group.name)) {
                            map[group.name] = mutableListOf()
                        }

                        map[group.name]!!.add(iptvChannel)
                    }
                }
            }

        // The Ungrouped key is added only when needed, and it comes after all named groups.
        if (ungroupedChannels.isNotEmpty()) {
            map[ungroupedGroupTitle] = ungroupedChannels
        }

        return map
    }

    /**
     * Converts nested objects and arrays recursively. JSON nulls stay as JSONObject.NULL rather
     * than Kotlin null.
     */
    fun JSONObject.toMap(): Map<String, Any?> {
        return keys().asSequence().associateWith { key ->
            when(val value = this[key]) {
                is JSONObject -> value.toMap()
                is JSONArray -> value.toList()
                else -> value
            }
        }
    }

    /**
     * Keeps the array's order. getActivatedModules relies on it to turn the data array into
     * strings.
     */
    fun JSONArray.toList(): List<Any?> {
        return (0 until length()).asSequence().map { index ->
            when(val value = get(index)) {
                is JSONObject -> value.toMap()
                is JSONArray -> value.toList()
                else -> value
            }
        }.toList()
    }

    companion object {
        /**
         * The instance is created on first access, under a lock, so only one ApiClient ever
         * exists.
         */
        val INSTANCE: ApiClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ApiClient()
        }
    }
}
