/*
 * A suspend contract that turns an IptvM3uPlaylist into playlist text.
 */
package ir.calrato.omidiptv.data.iptv.m3u

import ir.calrato.omidiptv.data.iptv.models.IptvM3uPlaylist

interface M3uPlaylistDownloader {
    suspend fun download(playlist: IptvM3uPlaylist): String
}
