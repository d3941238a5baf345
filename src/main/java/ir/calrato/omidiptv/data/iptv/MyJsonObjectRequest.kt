package ir.calrato.omidiptv.data.iptv

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import ir.calrato.omidiptv.data.iptv.errors.ValidationError
import java.nio.charset.Charset
import org.json.JSONException
import org.json.JSONObject

/**
 * The API's request: the given headers go with it, the params are sent form-encoded as the body of
 * a POST (a GET sends none), and the answer is parsed as a JSON object.
 */
class MyJsonObjectRequest(
    method: Int,
    url: String,
    params: Map<String, String>?,
    headers: Map<String, String>,
    private val listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener,
) : Request<JSONObject>(method, url, errorListener) {
    private val requestParams = params
    private val requestHeaders = headers

    override fun getHeaders(): Map<String, String> = requestHeaders

    // Volley encodes these as application/x-www-form-urlencoded, the form the server reads.
    override fun getParams(): Map<String, String>? = requestParams

    override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {
        return try {
            val charset = Charset.forName(HttpHeaderParser.parseCharset(response.headers, "utf-8"))
            Response.success(JSONObject(String(response.data, charset)), HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: JSONException) {
            Response.error(ParseError(e))
        }
    }

    override fun parseNetworkError(volleyError: VolleyError): VolleyError {
        // A 422 carries the server's validation messages ({"errors": {field: [messages]}}), which
        // callers such as the login screen show as they are.
        val response = volleyError.networkResponse
        if (response != null && response.statusCode == 422) {
            return ValidationError(String(response.data, Charsets.UTF_8))
        }
        return volleyError
    }

    override fun deliverResponse(response: JSONObject) {
        listener.onResponse(response)
    }
}
