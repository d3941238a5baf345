package ir.calrato.omidiptv.data.iptv.errors

import org.json.JSONObject

/**
 * Expects a body shaped {"errors": {field: [messages]}}.
 */
class ValidationError(errorsText: String) : Throwable() {
    val errorsJSON: JSONObject = JSONObject(errorsText)
    fun toHumanReadableString(): String {
        val sb = StringBuilder()
        // A missing "errors" key or a non-array value throws JSONException.
        val errorsJSON = errorsJSON.getJSONObject("errors").let { json ->
            json.keys().asSequence().associateWith { json.getJSONArray(it) }
        }
        // Every message ends with a newline; an empty "errors" object yields "".
        errorsJSON.forEach { (_, errors) ->
            (0 until errors.length()).forEach { index ->
                sb.append(errors.getString(index))
                sb.append("\n")
            }
        }

        return sb.toString()
    }
}
