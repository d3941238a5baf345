package ir.calrato.omidiptv.data.iptv

import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import java.nio.charset.Charset

/**
 * A plain-text request: the given headers go with it, the params are sent form-encoded as the body
 * of a POST (a GET sends none), and the listener gets the body together with the response headers.
 */
class MyStringRequest(
    method: Int,
    url: String,
    params: Map<String, String>?,
    headers: Map<String, String>,
    private val listener: ResponseListener,
    errorListener: Response.ErrorListener,
) : Request<Pair<String, Map<String, String>>>(method, url, errorListener) {
    private val requestParams = params
    private val requestHeaders = headers

    override fun getHeaders(): Map<String, String> = requestHeaders

    override fun getParams(): Map<String, String>? = requestParams

    override fun parseNetworkResponse(response: NetworkResponse): Response<Pair<String, Map<String, String>>> {
        val charset = Charset.forName(HttpHeaderParser.parseCharset(response.headers, "utf-8"))
        val body = String(response.data, charset)
        return Response.success(Pair(body, response.headers ?: mapOf()), HttpHeaderParser.parseCacheHeaders(response))
    }

    override fun deliverResponse(response: Pair<String, Map<String, String>>) {
        listener.onResponse(response.first, response.second)
    }
}
