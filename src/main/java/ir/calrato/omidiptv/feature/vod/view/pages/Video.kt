/*
 * Shows the detail page for one video on demand and lets the user play it, play its trailer or
 * bookmark it. onCreate reads the video id from the intent before setContent, because Body copies
 * it when it composes. Body keeps the loaded video and the bookmark flag in Compose state, and
 * loadData fills both from ApiClient; VideoPage redraws from them. A bookmark press passes the
 * requested state to toggleBookmark, which calls the API and only then updates the flag. Playback
 * hands a URL and a title to VideoPlayerActivity through intent extras.
 */
package ir.calrato.omidiptv.feature.vod.view.pages

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Bookmark
import androidx.compose.material.icons.rounded.BookmarkBorder
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.Language
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Timelapse
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.calrato.omidiptv.core.ui.vod_theme.OmidiptvVodTheme
import ir.calrato.omidiptv.data.vod.ApiClient
import ir.calrato.omidiptv.data.vod.models.Serial
import ir.calrato.omidiptv.data.vod.models.Video as VideoModel
import ir.calrato.omidiptv.data.vod.models.VideoArtist
import ir.calrato.omidiptv.feature.vod.R
import ir.calrato.omidiptv.feature.vod.view.components.ArtistRow
import ir.calrato.omidiptv.feature.vod.view.components.ImdbChip
import ir.calrato.omidiptv.feature.vod.view.components.ProductionRow
import ir.calrato.omidiptv.feature.vod.view.components.RatingChip
import ir.calrato.omidiptv.feature.vod.view.components.VideoAttributeChip
import ir.calrato.omidiptv.feature.vod.view.components.VideoImageWithGradient
import ir.calrato.omidiptv.utility.LocaleHelper
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class Video : ComponentActivity() {

    /**
     * Stays -1 when the intent has no "videoId" extra, and that -1 is then passed unchanged to
     * every ApiClient call made for this page.
     */
    var videoId = -1L
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContent, since Body reads videoId during its first composition.
        videoId = intent.getLongExtra("videoId", -1)
        enableEdgeToEdge()
        setContent {
            OmidiptvVodTheme {
                Body()
            }
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // The context returned by LocaleHelper.INSTANCE.onAttach becomes the activity's base
        // context, so resources resolved through this activity come from that context.
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase))
    }

    @Composable
    fun TestUI() {
        OmidiptvVodTheme {
            VideoPage(
                "Movie Title",
                "Movie Original Title",
                "Movie brief content.",
                listOf("Sci-Fi", "Adventure", "Romance"),
                "G",
                "http://203.0.113.10:3000/api/v1/file-manager/images?path=/root/vod/banners/wonka.jpg&width=1280",
                8.2f,
                null,
                "",
                "Description Content",
                null,
                1990,
                "اسپانیا",
                123
            )
        }
    }

    @Composable
    fun Body() {
        val context = LocalContext.current
        // Copied into a local so the load effect and the bookmark lambda below use the id as it
        // was at composition.
        val localVideoId = videoId
        // Stays null until loadData's first call returns; while it is null the theme renders
        // nothing, so the page is blank.
        val video = remember { mutableStateOf<VideoModel?>(null) }
        // Shared by loadData, which sets the server's value, and toggleBookmark, which sets the
        // state the user asked for; VideoPage only reads it.
        val isBookmarked = remember { mutableStateOf(false) }

        OmidiptvVodTheme {
            val currentVideo = video.value
            if (currentVideo != null) {
                VideoPage(
                    currentVideo.translatedName,
                    currentVideo.originalName,
                    currentVideo.brief,
                    currentVideo.genres.map { it.name },
                    currentVideo.rating?.name,
                    currentVideo.bannerUrl,
                    currentVideo.imdbScore,
                    currentVideo.trailerPlayUrl,
                    currentVideo.playUrl,
                    currentVideo.description,
                    currentVideo.artists,
                    currentVideo.productionYear,
                    currentVideo.country?.name,
                    currentVideo.length,
                    isBookmarked.value,
                    { newState -> toggleBookmark(context, localVideoId, isBookmarked, newState) },
                    currentVideo.serial
                )
            }
        }

        // Keyed on Unit, so the load starts once when Body enters composition and is not repeated
        // on recompositions caused by the state it fills.
        LaunchedEffect(Unit) {
            loadData(context, localVideoId, video, isBookmarked)
        }
    }

    internal fun loadData(
        context: Context,
        videoId: Long,
        video: MutableState<VideoModel?>,
        isBookmarked: MutableState<Boolean>
    ) {
        // The video is assigned first, so the page can appear before the bookmark state arrives;
        // the icon shows "not bookmarked" until the second call completes. Both run in the
        // activity's scope, so they end with the activity.
        lifecycleScope.launch(Dispatchers.IO) {
            video.value = ApiClient.INSTANCE.getVideoById(context, videoId)
            isBookmarked.value = ApiClient.INSTANCE.checkIsBookmarkedVideo(context, videoId)
        }
    }

    internal fun toggleBookmark(
        context: Context,
        videoId: Long,
        isBookmarked: MutableState<Boolean>,
        newState: Boolean
    ) {
        // This coroutine is launched in a new scope made on each press and is not tied to the
        // activity, so a request in flight still runs and sets the state if the user leaves the
        // page.
        CoroutineScope(Dispatchers.IO).launch {
            ApiClient.INSTANCE.setVideoBookmarked(context, videoId, newState)
            // Set to the requested state only after the bookmark or unbookmark call returns, so the
            // icon changes once the request has come back, not when the button is pressed, and two
            // quick presses asking the same leave it as the server has it.
            isBookmarked.value = newState
        }
    }

    @Composable
    fun VideoPage(
        title: String,
        originalTitle: String,
        brief: String,
        genres: List<String>,
        rating: String?,
        bannerUrl: String,
        imdbRating: Float,
        trailerUrl: String?,
        playUrl: String,
        about: String?,
        artists: List<VideoArtist>?,
        year: Int,
        language: String?,
        duration: Int?,
        isBookmarked: Boolean = false,
        onBookmarkToggle: (Boolean) -> Unit = {},
        serial: Serial? = null,
    ) {
        val scrollState = rememberScrollState()
        // Used by the focus handlers below to run the scroll animation, which is a suspend call
        // and cannot run directly inside a focus callback.
        val coroutineScope = rememberCoroutineScope()
        val watchFocusRequester = remember { FocusRequester() }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surface)
                .verticalScroll(scrollState)
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                // The text column below is drawn over this banner, aligned to the Box's
                // bottom-start corner.
                VideoImageWithGradient(bannerUrl)
                Column(
                    modifier = Modifier
                        .offset(x = 58.dp, y = (-50).dp)
                        .width(500.dp)
                        .align(Alignment.BottomStart)
                ) {
                    Column(modifier = Modifier.width(500.dp)) {}
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        ImdbChip(imdbRating)
                        Spacer(Modifier.width(8.dp))
                        // A video without a rating shows no rating chip.
                        if (rating != null) RatingChip(rating)
                        Spacer(Modifier.width(8.dp))
                        // Genres are joined with " - ", so ["Sci-Fi", "Adventure"] becomes "Sci-Fi
                        // - Adventure"; an empty list gives empty text, and the spacer before it
                        // still shows.
                        Text(genres.joinToString(" - "), color = Color(0xFFA2A2A2), fontSize = 12.sp)
                    }

                    Spacer(modifier = Modifier.height(6.dp))

                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The year chip is always shown; the language and duration chips are left
                        // out when their values are missing.
                        VideoAttributeChip(Icons.Rounded.CalendarMonth, year.toString())
                        // An empty string is treated the same as null, so a country with a blank
                        // name adds no chip.
                        if (!language.isNullOrEmpty())
                            VideoAttributeChip(Icons.Rounded.Language, language)
                        if (duration != null)
                            // A duration of 123 is shown as "123" followed by a space and the
                            // localized minutes string.
                            VideoAttributeChip(
                                Icons.Rounded.Timelapse,
                                "$duration ${stringResource(R.string.minutes)}"
                            )
                    }
                    Spacer(modifier = Modifier.height(18.dp))
                    Text(
                        originalTitle,
                        modifier = Modifier.height(24.dp),
                        color = Color(0xFF535353),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Medium
                    )
                    Text(title, color = Color.White, fontSize = 36.sp, fontWeight = FontWeight.Bold)
                    Text(brief, modifier = Modifier, color = Color.White, fontSize = 12.sp)

                    Spacer(Modifier.height(14.dp))
                    Row(verticalAlignment = Alignment.Top) {
                        ElevatedButton(
                            onClick = {
                                val intent = Intent(baseContext, VideoPlayerActivity::class.java)
                                intent.putExtra(VideoPlayerActivity.MEDIA_URL, playUrl)
                                intent.putExtra(VideoPlayerActivity.MEDIA_TITLE, title)
                                startActivity(intent)
                            },
                            modifier = Modifier
                                .onFocusEvent { focusState -> if (focusState.isFocused) coroutineScope.launch { scrollState.animateScrollTo(0) } }
                                .focusRequester(watchFocusRequester)

                        ) {
                            Icon(
                                imageVector = Icons.Rounded.PlayArrow,
                                contentDescription = "",
                                modifier = Modifier.size(24.dp)
                            )
                            Text(stringResource(R.string.vod_watch))
                        }
                        Spacer(Modifier.width(10.dp))
                        // Both the trailer button and the spacer after it are inside this check,
                        // so without a trailer the watch and bookmark buttons keep a single 10dp
                        // gap.
                        if (!trailerUrl.isNullOrEmpty()) {
                            ElevatedButton(
                                onClick = {
                                    val intent = Intent(baseContext, VideoPlayerActivity::class.java)
                                    intent.putExtra(VideoPlayerActivity.MEDIA_URL, trailerUrl)
                                    intent.putExtra(VideoPlayerActivity.MEDIA_TITLE, "تریلر $title")
                                    startActivity(intent)
                                },
                                modifier = Modifier.onFocusEvent { focusState -> if (focusState.isFocused) coroutineScope.launch { scrollState.animateScrollTo(0) } }
                            ) {
                                Icon(
                                    imageVector = Icons.Rounded.PlayArrow,
                                    contentDescription = "",
                                    modifier = Modifier.size(24.dp)
                                )
                                Text(getString(R.string.vod_watch_trailer))
                            }
                            Spacer(modifier = Modifier.width(10.dp))
                        }
                        ElevatedButton(
                            onClick = {
                                onBookmarkToggle(!isBookmarked)
                            },
                            modifier = Modifier.onFocusEvent { focusState -> if (focusState.isFocused) coroutineScope.launch { scrollState.animateScrollTo(0) } }
                        ) {
                            Icon(
                                imageVector = if (isBookmarked) Icons.Rounded.Bookmark else Icons.Rounded.BookmarkBorder,
                                contentDescription = "",
                                modifier = Modifier.size(24.dp)
                            )
                        }
                    }
                }
            }
            Column(
                modifier = Modifier
                    .offset(x = 0.dp, y = (-26).dp)
                    .padding(horizontal = 58.dp, vertical = 0.dp)
            ) {
                // The heading, the text and the trailing 20dp spacer are all skipped when the
                // description is null or empty.
                if (!about.isNullOrEmpty()) {
                    Text(
                        stringResource(R.string.vod_about),
                        color = Color.White,
                        fontSize = 30.sp
                    )
                    Text(
                        about,
                        modifier = Modifier.fillMaxWidth(),
                        color = Color.White,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Justify
                    )
                    Spacer(Modifier.height(20.dp))
                }
                // Actors and crew appear only when the list is non-null and has at least one
                // entry.
                if (!artists.isNullOrEmpty())
                    ArtistRow(getString(R.string.vod_actors_and_crew), artists)
                // Shown only when the video belongs to a serial, passed as a one-item list.
                if (serial != null) ProductionRow(
                    Modifier,
                    baseContext,
                    stringResource(R.string.vod_serial_page),
                    listOf(serial),
                    false,
                    {},
                    {}
                )
            }
            // Gives D-pad focus a stop at the end of the scrolling column, so moving focus down
            // can bring the bottom of the page into view.
            Text(" ", modifier = Modifier.focusable())
        }
        // Runs after the first composition, once watchFocusRequester is attached to the Watch
        // button, so initial D-pad focus lands there.
        LaunchedEffect(Unit) {
            watchFocusRequester.requestFocus()
        }
    }
}
