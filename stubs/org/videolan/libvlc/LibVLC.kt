// Stand-in for org.videolan.libvlc (libvlc-all), whose native player can't load on the JVM. It
// keeps the options it was built with and holds no native instance.
package org.videolan.libvlc

import android.content.Context

class LibVLC(context: Context, val options: List<String>) {
    val appContext: Context = context.applicationContext

    fun release() {
        // Nothing native to free.
    }
}
