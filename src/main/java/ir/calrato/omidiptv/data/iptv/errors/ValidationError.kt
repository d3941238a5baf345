package ir.calrato.omidiptv.data.iptv.errors

import com.android.volley.VolleyError
import org.json.JSONObject

/**
 * Expects a body shaped {"errors": {field: [messages]}}. A VolleyError, so a request can hand it to
 * its error listener in place of the 422 it stands for.
 */
class ValidationError(errorsText: String) : VolleyError() {
    val errorsJSON: JSONObject = JSONObject(errorsText)
    fun toHumanReadableString(): String {
        val sb = StringBuilder()
        // A missing "errors" key or a non-array value throws JSONException.
        val messagesByField = errorsJSON.getJSONObject("errors").let { json ->
            json.keys().asSequence().associateWith { json.getJSONArray(it) }
        }
        // Every message ends with a newline; an empty "errors" object yields "".
        messagesByField.forEach { (_, errors) ->
            (0 until errors.length()).forEach { index ->
                sb.append(errors.getString(index))
                sb.append("\n")
            }
        }

        return sb.toString()
    }
}
