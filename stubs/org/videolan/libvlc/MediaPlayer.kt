// Stand-in for org.videolan.libvlc (libvlc-all), whose native player can't load on the JVM. It
// takes the media and, without fetching or decoding anything, reports the events a real player
// sends while it opens and plays a stream (Opening, Playing, Buffering, Vout), and Paused and
// Stopped, to the listener on the main thread, so the player screens run.
package org.videolan.libvlc

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import org.videolan.libvlc.util.VLCVideoLayout

class MediaPlayer(libVLC: LibVLC?) {

    class Event(val type: Int, val buffering: Float = 0f) {
        companion object {
            // The values of libvlc's MediaPlayer.Event.
            const val Opening = 0x102
            const val Buffering = 0x103
            const val Playing = 0x104
            const val Paused = 0x105
            const val Stopped = 0x106
            const val EndReached = 0x109
            const val EncounteredError = 0x10a
            const val TimeChanged = 0x10b
            const val Vout = 0x112
        }
    }

    fun interface EventListener {
        fun onEvent(event: Event)
    }

    private enum class State { Idle, Playing, Paused, Stopped }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: EventListener? = null
    private var state = State.Idle
    private var released = false
    private var videoLayout: VLCVideoLayout? = null

    // The playback time in ms when it last stopped running, and the clock reading when it
    // started running again; while playing the time runs with the clock.
    private var timeMs = 0L
    private var runningSince = 0L

    /**
     * Setting another media stops the one playing, as libvlc does; play() then opens the new one.
     */
    var media: Media? = null
        set(value) {
            stop()
            field = value
        }

    val isPlaying: Boolean
        get() = state == State.Playing

    /**
     * The playback time in ms. Nothing is decoded, so it simply runs with the clock while
     * playing.
     */
    val time: Long
        get() = if (state == State.Playing) {
            timeMs + SystemClock.uptimeMillis() - runningSince
        } else {
            timeMs
        }

    /**
     * Seeks to the given time in ms; like libvlc, a time before the start goes to the start.
     */
    fun setTime(time: Long) {
        timeMs = maxOf(0L, time)
        runningSince = SystemClock.uptimeMillis()
    }

    /**
     * The index of the selected video track, -1 when there is none. The stand-in decodes
     * nothing, so there never is one.
     */
    val videoTrack: Int
        get() = -1

    val currentVideoTrack: Media.VideoTrack
        get() = throw IllegalStateException("The libvlc stand-in decodes no video track")

    fun setEventListener(listener: EventListener?) {
        this.listener = listener
    }

    fun attachViews(
        surfaceFrame: VLCVideoLayout,
        // libvlc's util.DisplayManager, which the app never builds (it passes null).
        dm: Any?,
        enableSubtitles: Boolean,
        useTextureView: Boolean,
    ) {
        videoLayout = surfaceFrame
    }

    fun detachViews() {
        videoLayout = null
    }

    /**
     * Without a media there is nothing to play, as with libvlc. A paused media resumes; otherwise
     * the media is opened and reported in the order a real stream gives: Opening, Playing, full
     * buffering, then video output.
     */
    fun play() {
        if (released || media == null) return
        when (state) {
            State.Playing -> return
            State.Paused -> {
                runningSince = SystemClock.uptimeMillis()
                state = State.Playing
                post(Event(Event.Playing))
            }
            State.Idle, State.Stopped -> {
                timeMs = 0L
                runningSince = SystemClock.uptimeMillis()
                state = State.Playing
                post(Event(Event.Opening))
                post(Event(Event.Playing))
                post(Event(Event.Buffering, 100f))
                post(Event(Event.Vout))
            }
        }
    }

    fun pause() {
        if (state != State.Playing) return
        timeMs = time
        state = State.Paused
        post(Event(Event.Paused))
    }

    /**
     * Drops the events of an opening not yet delivered, so a stopped player reports nothing
     * after Stopped.
     */
    fun stop() {
        if (state == State.Playing || state == State.Paused) {
            handler.removeCallbacksAndMessages(null)
            state = State.Stopped
            post(Event(Event.Stopped))
        }
    }

    fun release() {
        handler.removeCallbacksAndMessages(null)
        listener = null
        released = true
        state = State.Stopped
    }

    // The listener is read when the event is delivered, so one set after play() still hears it.
    private fun post(event: Event) {
        handler.post { listener?.onEvent(event) }
    }
}
