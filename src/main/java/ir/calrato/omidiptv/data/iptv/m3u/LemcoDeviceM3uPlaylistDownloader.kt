package ir.calrato.omidiptv.data.iptv.m3u

import android.content.Context
import ir.calrato.omidiptv.data.iptv.HttpClient
import ir.calrato.omidiptv.data.iptv.models.IptvM3uPlaylist
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy

class LemcoDeviceM3uPlaylistDownloader(val context: Context) : M3uPlaylistDownloader {

    override suspend fun download(playlist: IptvM3uPlaylist): String {
        // Install a global cookie handler so the sign-in session is kept for the next request.
        val manager = CookieManager().apply { setCookiePolicy(CookiePolicy.ACCEPT_ALL) }
        CookieHandler.setDefault(manager)

        // Post params to be sent to the server
        HttpClient.INSTANCE.postUrl(context, "http://${playlist.address}/compactline/signin.php", mapOf("username" to playlist.username!!, "password" to playlist.password!!))

        // Get m3u playlist
        HttpClient.INSTANCE.getUrl(context, "http://${playlist.address}/compactline/program_selection_m3u.php").apply {
            // Drop the session cookies and stop accepting new ones
            manager.cookieStore?.removeAll()
            CookieHandler.setDefault(CookieManager(null, CookiePolicy.ACCEPT_NONE))
            return first
        }
    }

    companion object {
        const val TAG = "LemcoDeviceM3uPlaylistDownloader"
    }
}
