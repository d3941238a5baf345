/*
 * Runs HTTP requests through Volley as suspend functions that return the response body paired with
 * its headers. Each request method suspends until the listener given to MyStringRequest fires,
 * then resumes with the result or throws the Volley error. The one instance from INSTANCE holds a
 * single request queue, created on first need. Extension helpers turn parsed JSON into plain
 * Kotlin maps and lists.
 */
package ir.calrato.omidiptv.data.iptv

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import ir.calrato.omidiptv.data.iptv.errors.ValidationError
import kotlin.LazyThreadSafetyMode
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import org.json.JSONArray
import org.json.JSONObject

class HttpClient private constructor() {
    /**
     * Built from the Context of whichever call first needs it, then reused; postUrl always uses
     * it, getUrl only when no queue is passed.
     */
    private var queue: RequestQueue? = null

    suspend fun getUrl(
        context: Context,
        fullUrl: String,
        headers: Map<String, String> = mutableMapOf(),
        timeoutMs: Int? = null,
        requestQueue: RequestQueue? = null
    ): Pair<String, Map<String, String>> {
        // Suspends until a listener resumes the continuation; a failure surfaces at the caller as
        // the thrown VolleyError.
        return suspendCoroutine { continuation ->
            val request = MyStringRequest(
                com.android.volley.Request.Method.GET,
                fullUrl,
                null,
                headers,
                ResponseListener { response, responseHeaders ->
                    continuation.resume(Pair(response, responseHeaders))
                },
                Response.ErrorListener {
                    continuation.resumeWithException(it)
                })

            // Only the initial timeout changes: timeoutMs = 5000 gives DefaultRetryPolicy(5000,
            // DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT). With null, the request keeps its own
            // policy.
            timeoutMs?.also {
                request.retryPolicy = DefaultRetryPolicy(
                    it,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
            }

            // Responses are neither stored in nor served from Volley's cache, so every call
            // reaches the server.
            request.setShouldCache(false)
            // The shared queue is only created when no queue is passed in.
            if (requestQueue == null) {
                if (queue == null) {
                    queue = Volley.newRequestQueue(context)
                }
                queue!!.add(request)
            } else {
                requestQueue.add(request)
            }
        }
    }

    /**
     * Sends params with the given method, POST by default, always through the shared queue.
     */
    suspend fun postUrl(
        context: Context,
        fullUrl: String,
        params: Map<String, String> = mutableMapOf(),
        method: Int = com.android.volley.Request.Method.POST,
        headers: Map<String, String> = mutableMapOf()
    ): Pair<String, Map<String, String>> = suspendCoroutine { cont ->
        if (queue == null) {
            queue = Volley.newRequestQueue(context)
        }
        // Request a string response from the provided URL.
        val stringRequest = MyStringRequest(
            method,
            fullUrl,
            params, headers,
            { response: String, responseHeaders: Map<String, String> ->
                cont.resume(Pair(response, responseHeaders))
            },
            {
                // HTTP 422 carries a JSON body with validation errors.
                if (it?.networkResponse != null && it.networkResponse.statusCode == 422) {
                    // The body is decoded as UTF-8 and parsed by ValidationError; a body that is
                    // not a JSON object makes that constructor throw instead.
                    val jsonError = String(it.networkResponse.data, Charsets.UTF_8)
                    val validationError = ValidationError(jsonError)
                    cont.resumeWithException(validationError)
                } else {
                    cont.resumeWithException(it)
                }
            })
        // Add the request to the RequestQueue.
        stringRequest.setShouldCache(false)
        queue!!.add(stringRequest)
    }

    /**
     * Recursive: {"a":[1,{"b":2}]} becomes mapOf("a" to listOf(1, mapOf("b" to 2))); other values
     * stay as org.json returned them.
     */
    fun JSONObject.toMap(): Map<String, Any> = keys().asSequence().associateWith {
        when (val value = get(it)) {
            is JSONArray -> value.toList()
            is JSONObject -> value.toMap()
            else -> value
        }
    }

    fun JSONArray.toList(): List<Any> = (0 until length()).map {
        when (val value = get(it)) {
            is JSONArray -> value.toList()
            is JSONObject -> value.toMap()
            else -> value
        }
    }

    companion object {
        /**
         * Created once, on first access, under a lock, so every caller shares one client and its
         * queue.
         */
        val INSTANCE: HttpClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED, { HttpClient() })
    }
}
