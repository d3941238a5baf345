/*
 * A full-screen IPTV playback activity driven by a TV remote. onCreate builds a LibVLC player and
 * its video layout, and onStart attaches and starts that player. When the Compose body first
 * composes, loadData fetches the grouped channels and starts the channel named by the intent
 * extras or by a data URI. Every channel switch (channel keys, typed numbers, menu picks,
 * previous/next buttons) goes through setChannel and then the debounced onChannelChange, which
 * swaps the media and refreshes the bookmark flag. UI state lives in MutableState fields read by
 * PlayerBody, PlayerControls and ChannelsMenu, while jobs on ad-hoc coroutine scopes time the
 * control auto-hide, the number entry and channel loading. VLC events drive the waiting overlay
 * and the media info line, and remote keys pass through processKey before default handling.
 */
package ir.calrato.omidiptv.feature.iptv.view.pages

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.preference.PreferenceManager
import ir.calrato.omidiptv.core.ui.theme.OmidiptvTheme
import ir.calrato.omidiptv.data.iptv.ApiClient
import ir.calrato.omidiptv.data.iptv.models.IPTVChannel
import ir.calrato.omidiptv.data.iptv.repository.IptvBookmarksRepository
import ir.calrato.omidiptv.data.iptv.services.IptvChannelService
import ir.calrato.omidiptv.feature.iptv.R
import ir.calrato.omidiptv.utility.LocaleHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout
import java.io.IOException
import java.util.Locale

class IptvPlayer : ComponentActivity() {
    /**
     * Skips the channel reload on the resume that directly follows the first onStart. Every later
     * resume reloads the current channel, because onStop stopped the player.
     */
    private var firstResume: Boolean = true
    /**
     * Pending debounced media swap. Each onChannelChange cancels it, so only the last of several
     * quick switches actually loads.
     */
    private var channelChangeJob: Job? = null
    /**
     * The reload that onResume schedules 3 s ahead; onStop cancels it.
     */
    private var resumeReloadJob: Job? = null
    /**
     * Runs applyNavNumber 3 s after the last typed digit. Each new digit restarts it, and
     * clearNavNumber cancels it.
     */
    private var navNumberTimer: Job? = null
    /**
     * Auto-hide timer for the control bar. It is null or cancelled while the bar is pinned open by
     * showControls(-1).
     */
    private var controlTimeout: Job? = null
    /**
     * Read from the STANDALONE extra and passed to IptvChannelService when loadData fetches
     * channels.
     */
    private var isStandalone: Boolean = false
    /**
     * Group name in display form, as returned by getFinalGroupName. It keys allGroupedChannels,
     * selects the focused menu header group and is the control bar title.
     */
    private var groupTitle: String? = null
    /**
     * Matched against IPTVChannel.id in loadData to choose the starting channel; it is -1 when the
     * CHANNEL_ID extra is absent.
     */
    private var channelId: Long? = null
    /**
     * Set when VLC reports a video output. Together with isFirstBuffering, it decides when the
     * waiting overlay may be removed.
     */
    var videoOut = false
    var mMediaPlayer: MediaPlayer? = null
    var mLibVLC: LibVLC? = null
    /**
     * Created at the end of onCreate and hosted by PlayerBody's AndroidView. onStart attaches it
     * to the player and onStop detaches it.
     */
    private var mVideoLayout: VLCVideoLayout? = null

    /**
     * Intent extra keys, read in onCreate only when the activity is started without a data URI.
     */
    companion object{
        const val CHANNEL_ID = "CHANNEL_ID"
        const val GROUP_TITLE = "GROUP_TITLE"
        const val STANDALONE = "STANDALONE"
    }


    /**
     * mVideoLayout is created at the end of this method, yet PlayerBody's AndroidView factory
     * dereferences it with !!, so it must exist before the first composition runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("IptvPlayer","onCreate")
        super.onCreate(savedInstanceState)
        // Keeps the display awake while the player window is showing, since long viewing may pass
        // without any key press.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        isStandalone = intent.getBooleanExtra(STANDALONE, false)
        // Must be assigned before loadIsBookmark or toggleBookmark run; both are reached only
        // after loadData starts a channel.
        bookmarkService = IptvBookmarksRepository(baseContext)

        enableEdgeToEdge()

        setContent {
            OmidiptvTheme {
                PlayerBody()
            }
        }

        // The stored server address is pushed to the shared ApiClient before any channel fetch,
        // because loadData, started from composition, loads through it. The !! relies on getString
        // falling back to the non-null default when the key is missing.
        val sharedPref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(baseContext)
        val serverAddressRaw = sharedPref.getString("server_address", "http://your_domain:8080")
        val boundNetworkInterface = sharedPref.getString("bound_network_interface", "System Default")

        ApiClient.INSTANCE.setServerAddress(serverAddressRaw!!)

        val data = intent.data
        Log.d("IPTV Player", data.toString())

        // There are two launch forms: explicit GROUP_TITLE and CHANNEL_ID extras, or a data URI
        // whose path carries the group name and channel id.
        if (data == null) {
            groupTitle = intent.getStringExtra(GROUP_TITLE)
            channelId = intent.getLongExtra(CHANNEL_ID, -1L)
        } else {
            val pathSeg = data.toString().split("/")
            // The path carries the group encoded and by its raw name; the map keys are display names.
            val groupName = getFinalGroupName(Uri.decode(pathSeg[5]))
            val channelIdRaw = pathSeg[7]
            Log.d("IPTV Player", "group: $groupName | channel: $channelIdRaw")

            groupTitle = groupName
            channelId = channelIdRaw.toLong()
        }

        // Create LibVLC
        val args = ArrayList<String>()
        args.add("-vvv") // verbose logging

        // The interface option is added only when the user picked something other than the "System
        // Default" sentinel; otherwise LibVLC gets only the logging flag.
        if (boundNetworkInterface != "System Default") {
            args.add("--miface=${boundNetworkInterface}")
        }

        // The player and video layout are both built on this LibVLC instance, and onDestroy
        // releases the player before it.
        mLibVLC = LibVLC(this, args)
        mMediaPlayer = MediaPlayer(mLibVLC)
        mVideoLayout = VLCVideoLayout(this)
    }

    /**
     * Runs after onCreate and again after every onStop. It re-attaches the layout that onStop
     * detached, registers the event listener and calls play. On the very first start no media is
     * set yet; loadData supplies it later through onChannelChange.
     */
    override fun onStart() {
        Log.d("IptvPlayer","onStart")
        super.onStart()

        mMediaPlayer!!.attachViews(mVideoLayout!!, null, false, false)
        try {
            registerMediaPlayerEvents()
        } catch (e: IOException) {
            throw RuntimeException("Invalid media url.")
        }

        mMediaPlayer!!.play()
    }

    /**
     * The first resume only clears the flag, since loadData starts playback itself. Later resumes
     * wait 3000 ms and then call setChannel with the current channel to reload the stream that
     * onStop stopped.
     */
    override fun onResume() {
        Log.d("IptvPlayer","onResume")
        super.onResume()

        if (firstResume.not()) {
            Log.d("IptvPlayer","Not first resume. doing set channel.")
            resumeReloadJob = CoroutineScope(Dispatchers.Main).launch {
                delay(3000)
                withContext(Dispatchers.Main) {
                    setChannel(channel.value)
                }
            }
        }
        else {
            Log.d("IptvPlayer","This is first resume.")
            firstResume = false
        }
    }

    override fun onStop() {
        Log.d("IptvPlayer","onStop")
        super.onStop()
        // Whenever the activity leaves the screen, playback stops and the video views are detached
        // so onStart can re-attach them. A pending reload or channel swap would start playing
        // again in the background, so both are dropped; the next resume reloads the channel.
        resumeReloadJob?.cancel()
        channelChangeJob?.cancel()
        mMediaPlayer!!.stop()
        mMediaPlayer!!.detachViews()
    }

    override fun onDestroy() {
        Log.d("IptvPlayer","onDestroy")
        super.onDestroy()
        // The hide, channel-change and typed-number timers run on their own scopes, so they are
        // stopped here rather than left to touch the screen and the player after both are gone.
        controlTimeout?.cancel()
        channelChangeJob?.cancel()
        navNumberTimer?.cancel()

        // The player is released before the LibVLC instance it was created from.
        mMediaPlayer!!.release()
        mLibVLC!!.release()
    }

    /**
     * Debounced media swap: pressing channel-up three times within a second loads only the third
     * channel. The control bar is pinned open with showControls(-1), so the name of each
     * intermediate channel stays visible. After 1000 ms, on the main thread, a Media is built from
     * the channel URL and handed to the player. This activity's reference to it is then released,
     * playback starts and the bookmark flag is recomputed.
     */
    private fun onChannelChange(channel: IPTVChannel) {
        channelChangeJob?.cancel()
        channelChangeJob = CoroutineScope(Dispatchers.Default).launch {
            showControls(-1)
            delay(1000L)
            withContext(Dispatchers.Main) {
                val media = Media(mLibVLC, Uri.parse(channel.videoUrl))
                mMediaPlayer!!.media = media
                media.release()
                mMediaPlayer!!.play()
                loadIsBookmark()
            }
        }
    }

    /**
     * Maps reserved raw group names to localized display names, and every other name passes
     * through unchanged. Map keys, groupTitle and the menu headers all use this display form, so
     * comparisons must be made on converted names.
     */
    private fun getFinalGroupName(rawGroupTitle: String) : String {
        return when (rawGroupTitle) {
            "__UNGROUPED__" -> getString(R.string.iptv_ungrouped_channels)
            "__BOOKMARKED_CHANNELS__" -> getString(R.string.iptv_bookmarks)
            "__ALL__" -> getString(R.string.iptv_all_channels)
            "__CUSTOM_CHANNELS__" -> getString(R.string.iptv_custom_channels)

            else -> rawGroupTitle
        }
    }

    /**
     * Called once from PlayerBody's LaunchedEffect. It fills allGroupedChannels keyed by display
     * name and shows any service errors in one dialog. It then selects the intent's group and
     * starts the channel whose id equals channelId; when nothing matches, no channel starts.
     */
    private suspend fun loadData() {
        val service = IptvChannelService(baseContext, isStandalone)
        val (groupedChannels, errorMessages) = service.getGroupedChannels()
        // Only read bookmarks from IPTVChannelGroup so if user changes the name
        // of this list, app still can read Bookmark List

        val bookmarked = groupedChannels.keys.firstOrNull { it.name == "__BOOKMARKED_CHANNELS__" }

        // With no bookmark group from the service, an empty bookmarks entry is still inserted.
        // Because mutableMapOf keeps insertion order, that entry comes first in the menu.
        // Otherwise favoriteChannels becomes a mutable copy of the returned bookmark group.
        if (bookmarked == null) {
            allGroupedChannels[getFinalGroupName("__BOOKMARKED_CHANNELS__")] = favoriteChannels
        } else {
            favoriteChannels = groupedChannels[bookmarked]!!.toMutableList()
        }
        for ((groupName, channels) in groupedChannels) {
            if (groupName.name == "__BOOKMARKED_CHANNELS__") {
                // The bookmarks entry points at the favoriteChannels list object that
                // toggleBookmark edits, not at the service's list.
                allGroupedChannels[getFinalGroupName(groupName.name)] = favoriteChannels
            } else {
                allGroupedChannels[getFinalGroupName(groupName.name)] = channels
            }
        }
        if (errorMessages.isNotEmpty()) {
            AlertDialog.Builder(this@IptvPlayer).apply {
                setTitle(getString(R.string.error))
                setMessage(errorMessages.joinToString("\n"))
                setPositiveButton(getString(R.string.ok)) { _, _ ->
                }
            }.create().show()
        }

        // groupTitle must equal one of the display-form keys. An unknown group, including a raw
        // reserved name passed in the intent, makes this !! throw.
        currentGroupChannels = allGroupedChannels[groupTitle]!!

        val channel = currentGroupChannels.firstOrNull { it.id == channelId }

        if (channel != null) {
            this.channel.value = channel
            onChannelChange(this.channel.value)
        }
    }

    /**
     * Closes the menu and, when the title differs, swaps the list that next/previous and number
     * lookup search. Media reloads only when the channel id changes; choosing the channel
     * already playing just brings up the controls.
     */
    internal fun setChannelAndGroup(channel: IPTVChannel, groupTitle: String) {
        showChannelMenu.value = false
        if (groupTitle != this.groupTitle){
            currentGroupChannels = allGroupedChannels[groupTitle]!!
            this.groupTitle = groupTitle
        }
        if (channel.id == this.channel.value.id)
        {
            showControls()
        }
        else{
            setChannel(channel)
        }
    }

    /**
     * Single entry point for changing channel. The observed state changes at once so the bar shows
     * the new name, while the media swap waits for onChannelChange's one-second debounce.
     */
    internal fun setChannel(channel: IPTVChannel) {
        this.channel.value = channel
        onChannelChange(channel)
    }

    /**
     * Wraps around within the current group: in a group of 4, index 3 moves to index 0. If the
     * current channel is not in this group, indexOf gives -1, which also leads to the first
     * channel.
     */
    private fun nextChannel(){
        // Before the channels load, or in a group without channels, there is nothing to move to.
        if (currentGroupChannels.isEmpty()) return
        var currentIndex = currentGroupChannels.indexOf(this.channel.value)

        if (currentIndex < currentGroupChannels.size - 1){
            setChannel(this.currentGroupChannels[currentIndex + 1])
        }
        else {
            setChannel(this.currentGroupChannels[0])
        }
    }

    /**
     * Mirror of nextChannel: index 0 wraps to the last channel, and an indexOf of -1 also selects
     * the last one.
     */
    private fun previousChannel(){
        if (currentGroupChannels.isEmpty()) return
        var currentIndex = currentGroupChannels.indexOf(this.channel.value)

        if (currentIndex > 0){
            setChannel(this.currentGroupChannels[currentIndex - 1])
        }
        else{
            setChannel(this.currentGroupChannels[currentGroupChannels.size-1])
        }
    }

    /**
     * The context returned by LocaleHelper becomes the activity's base, so every later getString
     * resolves through it. That includes the group display names used as map keys.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase))
    }

    /**
     * Assigned in onCreate and used by loadIsBookmark and toggleBookmark.
     */
    lateinit var bookmarkService: IptvBookmarksRepository
    /**
     * Insertion order is the menu order, and it is also the order used by the number lookup and
     * both menu position calculations.
     */
    var allGroupedChannels: MutableMap<String, List<IPTVChannel>> = mutableMapOf() // To Show In Menu
    /**
     * Shared by reference with the bookmarks entry of allGroupedChannels, so additions and
     * removals show up in the menu.
     */
    private var favoriteChannels: MutableList<IPTVChannel> = mutableListOf() // To Find Channels Inside Bookmarks
    /**
     * Replaced whenever the active group changes. nextChannel, previousChannel and the first
     * search in applyNavNumber look only here.
     */
    private var currentGroupChannels: List<IPTVChannel> = listOf() // To Find Next/Previous Channel Of Group
    /**
     * The selected channel, observed by the control bar and the menu. It holds a default
     * IPTVChannel until loadData finds the intent's channel.
     */
    var channel: MutableState<IPTVChannel> = mutableStateOf(IPTVChannel())
    /**
     * Codec, resolution and frame-rate text rebuilt by refreshMediaInfo on every TimeChanged
     * event.
     */
    var mediaInfo : MutableState<String> = mutableStateOf("")
    var isBookmarked : MutableState<Boolean> = mutableStateOf(false)
    private var showChannelMenu : MutableState<Boolean> = mutableStateOf(false)
    private var showPlayerControls : MutableState<Boolean> = mutableStateOf(true)
    private var navNumber : MutableState<String> = mutableStateOf("")
    /**
     * Mirrors VLC's Playing and Paused events.
     */
    private var isPlaying : MutableState<Boolean> = mutableStateOf(true)
    /**
     * Shows a black overlay over the video. VLC's Opening event sets it, and it is cleared once
     * both video output and the first full buffering have been reported.
     */
    var isWaiting: MutableState<Boolean> = mutableStateOf(false)
    /**
     * When non-empty, this text replaces the spinner inside the waiting overlay.
     */
    var waitingFinalMessage: MutableState<String> = mutableStateOf("")
    /**
     * Becomes false the first time buffering reaches 100. It gates how the waiting overlay is
     * cleared in registerMediaPlayerEvents.
     */
    var isFirstBuffering = true

    internal fun play() {
        mMediaPlayer!!.play()
    }

    private fun pause() {
        mMediaPlayer!!.pause()
    }

    private fun playPause() {
        if (mMediaPlayer!!.isPlaying){
            pause()
        } else {
            play()
        }
    }

    private fun stop() {
        mMediaPlayer!!.stop()
    }

    /**
     * Shows the bar and restarts its hide timer. The default 5 hides it after 5000 ms and 2 after
     * 2000 ms. -1 cancels any timer, so the bar stays until hideControls or a later timed call.
     */
    internal fun showControls(timeSec: Long = 5){
        showPlayerControls.value = true
        controlTimeout?.cancel()
        if (timeSec != -1L) {
            controlTimeout = CoroutineScope(Dispatchers.Default).launch {
                delay(timeSec * 1000)
                hideControls()
            }
        }
    }

    /**
     * Also drops any pending timer, so a timer started earlier cannot fire after an explicit hide.
     */
    internal fun hideControls(){
        showPlayerControls.value = false
        controlTimeout?.cancel()
        controlTimeout = null
    }

    /**
     * Returns early while no video track is selected (videoTrack is -1). Otherwise it keeps only
     * the codec text before the first hyphen and formats width x height.
     */
    private fun refreshMediaInfo(){
        if (mMediaPlayer!!.videoTrack == -1){
            Log.d("RefreshMediaInfo", "current video track is null.")
            return
        }
        val vTrack = mMediaPlayer!!.currentVideoTrack
        val resolution = "${vTrack.width}x${vTrack.height}"
        val codec = vTrack.codec.split("-")[0]
        // VLC gives the frame rate as a fraction: 30000 over 1001 gives "29.97" and 25 over 1
        // gives "25.00".
        val rate = String.format(Locale.US, "%.2f", vTrack.frameRateNum.toDouble() / vTrack.frameRateDen)
        mediaInfo.value = "$codec $resolution ${rate}fps"
    }

    /**
     * Empties the typed digits and cancels their pending apply, which also hides the number box in
     * PlayerBody.
     */
    internal fun clearNavNumber(){
        navNumber.value = ""
        navNumberTimer?.cancel()
        navNumberTimer = null
    }

    /**
     * Resolves the typed number. Empty input does nothing. The number of the channel already
     * playing just clears the entry and shows the controls. Any other number is searched first in
     * the current group and then in every group in menu order.
     */
    internal fun applyNavNumber(){
        if (navNumber.value == ""){ return }

        if (navNumber.value == channel.value.number.toString()){
            clearNavNumber()
            showControls()
            return
        }

        val channelNumber = navNumber.value.toInt()

        // A number from 100000 to 199999 returns here without clearing, so the digits stay on
        // screen until Back clears them or more digits are typed.
        if (channelNumber in 100000..<200000){
            return
        }
        // Any other number is used up here, found or not, so the next digit starts a new one.
        clearNavNumber()
        var foundChannel = currentGroupChannels.firstOrNull { it.number == channelNumber }
        if (foundChannel != null){
            setChannel(foundChannel)
            return
        }
        // A match found only outside the current group switches to the localized all-channels
        // group, so that group key has to exist in allGroupedChannels.
        for ((_, channels) in allGroupedChannels){
            foundChannel = channels.firstOrNull { it.number == channelNumber }
            if (foundChannel != null){ break }
        }
        if (foundChannel != null) {
            setChannelAndGroup(foundChannel, getString(R.string.iptv_all_channels))
        }
        else {
            // An unknown number shows a short toast and discards the typed digits.
            Toast.makeText(baseContext, getString(R.string.iptv_channel_not_found), Toast.LENGTH_SHORT).show()
            clearNavNumber()
        }
    }

    /**
     * Appends only while the entry has at most 6 characters, so at most 7 digits are kept, and
     * even 9999999 still fits an Int for toInt. Each digit restarts a 3000 ms timer that then runs
     * applyNavNumber on the main thread, so typing 1 then 2 within 3 s applies 12 once.
     */
    private fun addNavNumberDigit(num: Int){
        if (navNumber.value.length <= 6) {
            navNumber.value += num
            navNumberTimer?.cancel()
            navNumberTimer = CoroutineScope(Dispatchers.Default).launch {
                delay(3000)
                withContext(Dispatchers.Main){
                    applyNavNumber()
                }
            }
        }
    }

    /**
     * Turns VLC events into the activity's UI state.
     */
    private fun registerMediaPlayerEvents(){
        mMediaPlayer!!.setEventListener { event ->
            when (event.type) {
                MediaPlayer.Event.EndReached -> {
                    Log.d("Media Player", "On EndReached")
                    // The end of a stream closes the player activity.
                    finish()
                }
                MediaPlayer.Event.Playing -> {
                    Log.d("Media Player", "On Playing")
                    isPlaying.value = true
                }
                MediaPlayer.Event.Paused -> {
                    Log.d("Media Player", "On Paused")
                    isPlaying.value = false
                }
                MediaPlayer.Event.Stopped -> {
                    Log.d("Media Player", "On Stopped")
                }
                MediaPlayer.Event.EncounteredError -> {
                    Log.d("Media Player", "On Error")
                    // Shown in the waiting overlay in place of the spinner.
                    waitingFinalMessage.value = getString(R.string.error)
                }
                MediaPlayer.Event.TimeChanged -> {
                    // Every playback time tick refreshes the media info line.
                    refreshMediaInfo()
                }
                MediaPlayer.Event.Buffering -> {
                    Log.d("Media Player", "On Buffering")
                    Log.d("Media Player Buffer", event.buffering.toString())

                    // The waiting overlay is cleared by whichever of two events comes second: the
                    // first buffering report of 100 or the start of video output. If buffering
                    // completes first, the work waits for Vout; if Vout came first, this branch
                    // clears it. Both paths also show the controls for 2 s.
                    if (isFirstBuffering && event.buffering == 100f) {
                        isFirstBuffering = false
                        CoroutineScope(Dispatchers.Default).launch {
                            withContext(Dispatchers.Main) {
                                if (videoOut) {
                                    isWaiting.value = false
                                    showControls(2)
                                }
                            }
                        }
                    }
                }
                MediaPlayer.Event.Opening -> {
                    Log.d("Media Player", "On Opening")
                    // Each new media opening brings the waiting overlay back, including after
                    // every channel change, with the spinner rather than an earlier error.
                    waitingFinalMessage.value = ""
                    isWaiting.value = true
                }
                MediaPlayer.Event.Vout -> {
                    videoOut = true
                    // Nothing in this class sets isFirstBuffering back to true. After the first
                    // full buffering, every later Vout, such as after a channel change, clears the
                    // overlay directly.
                    if (isFirstBuffering.not()) {
                        isWaiting.value = false
                        showControls(2)
                    }
                    Log.d("Media Player", "On Video Output Started")
                }
            }
        }
    }

    private fun loadIsBookmark(){
        // Asks the repository rather than favoriteChannels, so the flag reflects stored bookmarks
        // for the current channel.
        isBookmarked.value = bookmarkService.isBookmarkedChannel(channel.value)
    }

    /**
     * Updates the repository, favoriteChannels and the bookmarks map entry together, so the menu
     * matches storage. Unbookmarking while browsing the bookmarks group moves to the all-channels
     * group. The channel id is unchanged there, so setChannelAndGroup only swaps the group and
     * shows the controls, without reloading the stream.
     */
    private fun toggleBookmark(){
        if (isBookmarked.value){
            bookmarkService.unbookmark(channel.value)
            favoriteChannels.remove(channel.value)
            allGroupedChannels[getString(R.string.iptv_bookmarks)] = favoriteChannels

            if (groupTitle == getString(R.string.iptv_bookmarks)){
                setChannelAndGroup(channel.value, getString(R.string.iptv_all_channels))
            }
            loadIsBookmark()
        }
        else{
            bookmarkService.bookmark(channel.value)
            favoriteChannels.add(channel.value)
            allGroupedChannels[getString(R.string.iptv_bookmarks)] = favoriteChannels
            loadIsBookmark()
        }
    }

    /**
     * Keys that processKey consumes stop here; all others get the activity's default handling,
     * including Back closing the activity.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (processKey(keyCode))
            return true

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Returns true when the key was consumed and false to let onKeyDown fall back to the default
     * handling.
     */
    private fun processKey(keyCode: Int): Boolean {
        when(keyCode) {
            KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_DPAD_RIGHT,
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                Log.d("KeyDown", "KeyEvent.KEYCODE_DPAD_(Arrow)")
                // While the menu is open, arrow keys are not consumed, so they can move focus
                // between menu items. Otherwise they only bring up the controls.
                if (showChannelMenu.value){ return false }

                showControls()
                return true
            }
            KeyEvent.KEYCODE_DPAD_CENTER -> {
                Log.d("KeyDown", "KeyEvent.KEYCODE_DPAD_CENTER")

                // Pending digits take priority over opening the menu. When the menu is already
                // open, control leaves the when and reaches the final return false, leaving the
                // press to the focused item.
                if (navNumber.value != ""){
                    applyNavNumber()
                    return true
                }

                if (showChannelMenu.value == false){
                    showChannelMenu.value = true
                    return true
                }
            }
            KeyEvent.KEYCODE_0,
            KeyEvent.KEYCODE_1,
            KeyEvent.KEYCODE_2,
            KeyEvent.KEYCODE_3,
            KeyEvent.KEYCODE_4,
            KeyEvent.KEYCODE_5,
            KeyEvent.KEYCODE_6,
            KeyEvent.KEYCODE_7,
            KeyEvent.KEYCODE_8,
            KeyEvent.KEYCODE_9 -> {
                // Digit key codes run consecutively from KEYCODE_0 to KEYCODE_9, so subtracting
                // KEYCODE_0 gives the digit 0 to 9.
                addNavNumberDigit(keyCode-KeyEvent.KEYCODE_0)
                return true
            }
            KeyEvent.KEYCODE_BACK -> {
                // Each Back press removes one layer: first the menu, then the typed digits, then
                // the controls. Only when none of them is showing does it return false so the
                // activity's own Back handling runs.
                if (showChannelMenu.value) {
                    showChannelMenu.value = false
                    return true
                }
                if (navNumber.value != ""){
                    clearNavNumber()
                    return true
                }
                if (showPlayerControls.value) {
                    hideControls()
                    return true
                }
                return false
            }
            KeyEvent.KEYCODE_CHANNEL_UP -> {
                nextChannel()
                return true
            }
            KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                previousChannel()
                return true
            }
            KeyEvent.KEYCODE_INFO -> {
                showControls()
                return true
            }
            else -> {
                Log.d("KeyDown", "Key Code: $keyCode")
                return false
            }
        }
        return false
    }

    @Composable
    fun PlayerBody(){
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            contentAlignment = Alignment.BottomStart
        ) {

            // Inspection mode skips the VLC view, whose factory needs mVideoLayout from onCreate.
            if (!LocalInspectionMode.current) {
                AndroidView(
                    factory = { mVideoLayout!! },
                    modifier = Modifier.fillMaxSize()
                )
            }

            if (isWaiting.value) {
                Box (
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black),
                    contentAlignment = Alignment.Center,
                ) {
                    if (waitingFinalMessage.value.isNotEmpty()) {
                        Text(
                            text = waitingFinalMessage.value,
                            color = Color.White,
                            fontSize = 20.sp,
                        )
                    }
                    else {
                        CircularProgressIndicator()
                    }
                }
            }

            if (navNumber.value != ""){
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(30.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.End
                ) {
                    Column(
                        modifier = Modifier
                            .background(Color(0xC3000000))
                            .padding(10.dp, 10.dp, 10.dp, 4.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(text = navNumber.value,
                            color = Color.White,
                            fontSize = 40.sp,
                            fontWeight = FontWeight.Black)
                    }
                }
            }

            AnimatedVisibility(visible = showChannelMenu.value, enter = fadeIn(
                animationSpec = tween(200)
            ), exit = fadeOut(animationSpec = tween(500))) {
                ChannelsMenu()
            }
            AnimatedVisibility(visible = showPlayerControls.value, enter = fadeIn(
                animationSpec = tween(500)
            ), exit = fadeOut(animationSpec = tween(500))) {
                // A channel number of -1 yields an empty subtitle instead of a line like "-1 -
                // title".
                PlayerControls(
                    title = groupTitle ,
                    subtitle =
                        if (channel.value.number == -1) {
                            ""
                        }
                        else {
                            "${channel.value.number} - ${channel.value.title}"
                        },
                    isWaiting = isWaiting.value,
                    mediaInfo = mediaInfo.value,
                    isBookmarked = isBookmarked.value,
                    onToggleBookmark = { toggleBookmark() }
                )
            }
        }
        LaunchedEffect(Unit) {
            loadData()
        }
    }

    @Composable
    fun PlayerControls(
        title: String? = null,
        subtitle: String? = null,
        isWaiting: Boolean = false,
        mediaInfo: String? = null,
        isBookmarked: Boolean = false,
        onToggleBookmark: () -> Unit
    ){

        val layoutDirection = LocalLayoutDirection.current

        val buttonRequester = remember { FocusRequester() }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0, 0, 0, 220))
                .padding(48.dp, 32.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Column(
                    horizontalAlignment = Alignment.Start,
                ) {
                    if (title != null) Text(
                        text = title,
                        modifier = Modifier,
                        color = Color(100,100,100, 255),
                        fontSize = 16.sp
                    )
                    if (subtitle != null) {
                        // Forced left-to-right so "number - title" keeps its order under
                        // right-to-left locales.
                        CompositionLocalProvider(
                            LocalLayoutDirection provides LayoutDirection.Ltr
                        ) {
                            Text(text = subtitle, color = Color.White)
                        }
                    }
                }
                Spacer(Modifier.weight(1f))
                Column(
                    horizontalAlignment = Alignment.End
                ) {
                    if (mediaInfo != null){
                        Text(
                            text = mediaInfo,
                            color = Color(180,180,180, 255),
                            fontSize = 12.sp
                        )
                        Spacer(Modifier.height(6.dp))
                    }
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        OutlinedButton(
                            onClick = { onToggleBookmark() },
                            modifier = Modifier
                                .height(38.dp)
                                .onKeyEvent { event ->
                                    if (mutableListOf(
                                            KeyEvent.KEYCODE_DPAD_UP,
                                            KeyEvent.KEYCODE_DPAD_DOWN,
                                            KeyEvent.KEYCODE_DPAD_RIGHT,
                                            KeyEvent.KEYCODE_DPAD_LEFT
                                        ).contains(event.nativeKeyEvent.keyCode))
                                        showControls()
                                    false
                                }
                        ) {
                            Text(if(isBookmarked) stringResource(R.string.iptv_remove_from_bookmarks) else stringResource(R.string.iptv_add_to_bookmarks))
                        }
                        Spacer(Modifier.width(4.dp))
                        // The previous and next buttons have two roles. While showPlayerControls
                        // is false, a click opens the menu, or applies typed digits if any are
                        // pending. While it is true, a click changes channel, again unless digits
                        // are pending.
                        OutlinedButton(
                            onClick = {
                                if (showPlayerControls.value == false) {
                                    if (navNumber.value == ""){
                                        showChannelMenu.value = true
                                    }
                                    else {
                                        applyNavNumber()
                                    }
                                }
                                else {
                                    if (navNumber.value == ""){
                                        previousChannel()
                                    }
                                    else {
                                        applyNavNumber()
                                    }
                                }
                            },
                            modifier = Modifier
                                .height(38.dp)
                                .onKeyEvent { event ->
                                    if (mutableListOf(
                                            KeyEvent.KEYCODE_DPAD_UP,
                                            KeyEvent.KEYCODE_DPAD_DOWN,
                                            KeyEvent.KEYCODE_DPAD_RIGHT,
                                            KeyEvent.KEYCODE_DPAD_LEFT
                                        ).contains(event.nativeKeyEvent.keyCode))
                                        showControls()
                                    false
                                }
                        ) {
                            Text(stringResource(R.string.iptv_previous_channel))
                        }
                        Spacer(Modifier.width(4.dp))
                        OutlinedButton(
                            onClick = {
                                if (showPlayerControls.value == false) {
                                    if (navNumber.value == ""){
                                        showChannelMenu.value = true
                                    }
                                    else {
                                        applyNavNumber()
                                    }
                                }
                                else {
                                    if (navNumber.value == ""){
                                        nextChannel()
                                    }
                                    else {
                                        applyNavNumber()
                                    }
                                }
                            },
                            modifier = Modifier
                                .height(38.dp)
                                .onKeyEvent { event ->
                                    if (mutableListOf(
                                            KeyEvent.KEYCODE_DPAD_UP,
                                            KeyEvent.KEYCODE_DPAD_DOWN,
                                            KeyEvent.KEYCODE_DPAD_RIGHT,
                                            KeyEvent.KEYCODE_DPAD_LEFT
                                        ).contains(event.nativeKeyEvent.keyCode))
                                        showControls()
                                    false
                                }.focusRequester(buttonRequester)
                        ) {
                            Text(stringResource(R.string.iptv_next_channel))
                        }
                    }
                }
            }
        }
        // Each time the bar enters composition, focus moves to the next-channel button.
        LaunchedEffect(Unit) {
            buttonRequester.requestFocus()
        }
    }


    /**
     * Flat position of a channel in the menu, counting every channel of the groups before it in
     * map order and one header per non-empty group, its own included. With groups of 3 and 4
     * channels, the third channel of the second group gives (1 + 3) + (1 + 2) = 7.
     */
    fun getMenuItemIndexByChannelAndGroup(channel: IPTVChannel, groupTitle: String) : Int {
        var res = 0

        val keys = allGroupedChannels.keys.toList()
        val groupIndex = keys.indexOf(groupTitle)

        for (index in 0..groupIndex-1) {
            val size = allGroupedChannels[keys[index]]!!.size
            if (size > 0) res += size + 1
        }

        res += allGroupedChannels[groupTitle]!!.indexOf(channel) + 1

        return res
    }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun ChannelsMenu(){
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(30.dp),
            horizontalAlignment = Alignment.End
        ) {
            val firstChannelFocus = remember { FocusRequester() }
            val listState = rememberLazyListState()
            val scope = rememberCoroutineScope()
            // Shared by all the item focus handlers created in this pass. The first focus event,
            // which the LaunchedEffect below triggers, flips it without scrolling.
            var isFirstFocus = true

            LazyColumn(
                modifier = Modifier
                    .background(
                        Color(
                            8, 16, 22, 255
                        )
                    )
                    .width(300.dp)
                    .height(380.dp)
                    .padding(20.dp),
                state = listState
            ) {
                allGroupedChannels.keys.forEachIndexed { groupIndex, key ->
                    val channels = allGroupedChannels[key]!!
                    if (channels.isNotEmpty()) {
                        stickyHeader {
                            Text(key)
                        }
                        channels.forEachIndexed { channelIndex, item ->
                            var modifier = Modifier
                                .fillMaxWidth()
                                .height(36.dp)
                                .onFocusChanged { state ->
                                    if (state.isFocused)
                                        scope.launch {
                                            // The first focus comes from the initial scroll, so it is not scrolled again
                                            if (isFirstFocus) {
                                                isFirstFocus = false
                                            } else {
                                                val keys = allGroupedChannels.keys.toList()
                                                // The list's indices include one header per
                                                // non-empty group. With groups of 3, 0 and 4
                                                // channels, channel index 2 of the third group sits
                                                // at 2 + 1 + (3 + 1) = 7, and the empty group adds
                                                // nothing.
                                                var itemIndex = channelIndex + 1
                                                for (previous in 0 until groupIndex) {
                                                    val size = allGroupedChannels[keys[previous]]!!.size
                                                    if (size > 0) itemIndex += size + 1
                                                }
                                                listState.animateScrollToItem(itemIndex)
                                            }
                                        }
                                }
                            // Both id and group must match, so a channel listed in several
                            // groups gets the initial focus only under the active one.
                            if (item.id == channel.value.id
                                && key == groupTitle)
                            {
                                modifier = modifier.then(Modifier.focusRequester(firstChannelFocus))
                            }
                            item {
                                ChannelMenuItem(
                                    item,
                                    key,
                                    modifier,
                                    this@IptvPlayer,
                                )
                            }
                        }
                    }
                }

            }
            // Scrolls to the position from getMenuItemIndexByChannelAndGroup. The 20 ms pause
            // separates the scroll from the focus request on the playing channel's item.
            LaunchedEffect(Unit) {
                listState.scrollToItem(getMenuItemIndexByChannelAndGroup(channel.value, groupTitle!!))
                delay(20)
                firstChannelFocus.requestFocus()
            }
        }
    }

}
