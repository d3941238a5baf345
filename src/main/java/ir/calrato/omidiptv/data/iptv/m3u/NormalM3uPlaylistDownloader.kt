/*
 * Downloads a playlist with a single GET request, using the playlist's address unchanged as the
 * full URL.
 */
package ir.calrato.omidiptv.data.iptv.m3u

import android.content.Context
import ir.calrato.omidiptv.data.iptv.HttpClient
import ir.calrato.omidiptv.data.iptv.models.IptvM3uPlaylist

class NormalM3uPlaylistDownloader(val context: Context) : M3uPlaylistDownloader {

    override suspend fun download(playlist: IptvM3uPlaylist): String {
        // Only the first component of getUrl's result is returned; the rest is dropped.
        return HttpClient.INSTANCE.getUrl(context, playlist.address).first
    }

    companion object {
        const val TAG = "NormalM3uPlaylistDownloader"
    }
}
