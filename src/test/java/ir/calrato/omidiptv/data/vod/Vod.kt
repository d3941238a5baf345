package ir.calrato.omidiptv.data.vod

import ir.calrato.omidiptv.TestEnv
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** What the VOD tests share: a signed-in device on the stand-in, and calls to the VOD ApiClient. */
object Vod {
    val api: ApiClient get() = ApiClient.INSTANCE
    val address: String get() = TestEnv.address

    /** Signed in as the test user with no bookmarks (the stand-in keeps them for the whole run). */
    fun signedIn() {
        TestEnv.savedServer(signedIn = true)
        api.setServerAddress(TestEnv.address)
        await { api.getBookmarkedVideos(TestEnv.context) }.forEach { await { api.setVideoBookmarked(TestEnv.context, it.id, false) } }
    }

    /**
     * Runs a suspending call off the main thread while the main looper runs: Volley answers on it,
     * so blocking the test thread would never see the answer.
     */
    fun <T> await(block: suspend () -> T): T {
        var result: Result<T>? = null
        CoroutineScope(Dispatchers.IO).launch { result = runCatching { block() } }
        TestEnv.waitUntil { result != null }
        return result!!.getOrThrow()
    }

    /** Lets the main looper run for a while, for answers the screen shows no sign of. */
    fun settle(ms: Long = 500) {
        val end = System.currentTimeMillis() + ms
        TestEnv.waitUntil { System.currentTimeMillis() > end }
    }
}
