/*
 * Callback that receives a response string together with its headers, keyed by name.
 */
package ir.calrato.omidiptv.data.iptv;

import java.util.Map;

public interface ResponseListener {

    void onResponse(String response, Map<String, String> headers);
}
