// Stand-in for org.videolan.libvlc (libvlc-all), whose native player can't load on the JVM. A
// media is only the address it was made from; nothing is fetched or decoded.
package org.videolan.libvlc

import android.net.Uri

class Media(libVLC: LibVLC?, val uri: Uri) {

    /**
     * What VLC reports about a decoded video track. The stand-in decodes nothing, so it never
     * makes one; the class is here for the player's type.
     */
    class VideoTrack(
        val width: Int,
        val height: Int,
        val codec: String,
        val frameRateNum: Int,
        val frameRateDen: Int,
    )

    fun release() {
        // The real media is reference counted and the player keeps its own reference, so
        // releasing it after handing it to the player is allowed; here there is nothing to free.
    }
}
