// Stand-in for org.videolan.libvlc (libvlc-all), whose native player can't load on the JVM. The
// view the player draws into; the stand-in draws nothing, so it stays an empty frame.
package org.videolan.libvlc.util

import android.content.Context
import android.widget.FrameLayout

class VLCVideoLayout(context: Context) : FrameLayout(context)
