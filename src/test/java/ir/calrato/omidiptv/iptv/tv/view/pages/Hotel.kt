package ir.calrato.omidiptv.iptv.tv.view.pages

import ir.calrato.omidiptv.TestEnv
import ir.calrato.omidiptv.data.iptv.ApiClient
import ir.calrato.omidiptv.data.iptv.models.StarterData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicReference

/** Where the splash screen leaves a signed-in guest: the stand-in's app data loaded. */
object Hotel {
    fun signedIn() {
        TestEnv.savedServer(signedIn = true)
        ApiClient.INSTANCE.setServerAddress(TestEnv.address)
        // load() waits for Volley and Coil, which answer on the main looper: run it elsewhere.
        val result = AtomicReference<Result<Unit>?>(null)
        CoroutineScope(Dispatchers.IO).launch {
            result.set(runCatching { StarterData.INSTANCE.load(TestEnv.context) })
        }
        TestEnv.waitUntil(30000) { result.get() != null }
        result.get()!!.getOrThrow()
    }
}
