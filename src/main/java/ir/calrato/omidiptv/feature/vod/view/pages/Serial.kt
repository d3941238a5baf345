/*
 * Shows the detail page of one serial. onCreate reads the serial id from the launch intent. Body
 * then starts loadData, which fetches the serial over the network and writes it into a state that
 * Body observes. Once that state is non-null, SerialPage lays out the banner, the chips, the
 * titles, the description, one button per season and the episode row for the chosen season. When
 * the page first appears, the genre text takes focus, and that focus scrolls the page back to the
 * top.
 */
package ir.calrato.omidiptv.feature.vod.view.pages

import android.content.Context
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Language
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import ir.calrato.omidiptv.data.vod.models.Video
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class Serial : ComponentActivity() {
    /**
     * -1L is kept when the intent has no "serialId" extra, and loadData sends it to the API
     * unchanged.
     */
    var serialId = -1L
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is read before setContent, so the first composition of Body already sees the real
        // id.
        serialId = intent.getLongExtra("serialId", -1L)
        enableEdgeToEdge()
        setContent { OmidiptvVodTheme { Body() } }
    }

    /**
     * The activity's resources, including the strings used by stringResource and getString, come
     * from the context that LocaleHelper.onAttach returns.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(
            LocaleHelper.INSTANCE.onAttach(newBase)
        )
    }


    @Composable
    fun Body() {
        val context = LocalContext.current
        // This copies the field into a local, so the LaunchedEffect below captures the id as it
        // was at composition time.
        val serialId = serialId
        // Null means nothing has been loaded yet, and SerialPage is skipped while it is null. If
        // getSerialById returns null, the screen stays empty.
        var serial = remember { mutableStateOf<ir.calrato.omidiptv.data.vod.models.Serial?>(null) }

        OmidiptvVodTheme {
            serial.value?.let {
                // When the serial has no episodes, an empty map is passed instead, which hides the
                // whole season section.
                SerialPage(
                    title = it.translatedName,
                    originalTitle = it.originalName,
                    genres = it.genres.map { it.name },
                    rating = it.rating?.name,
                    country = it.country?.name,
                    imdbScore = it.imdbScore,
                    bannerUrl = it.bannerUrl,
                    description = it.description,
                    artists = listOf(),
                    episodes = it.episodes ?: mapOf()
                )
            }
        }

        // The Unit key runs the load once each time Body enters composition. The recomposition
        // caused by the state write does not start it again.
        LaunchedEffect(Unit) { loadData(context, serialId, serial) }
    }

    private fun loadData(
        context: Context,
        serialId: Long,
        serial: MutableState<ir.calrato.omidiptv.data.vod.models.Serial?>
    ) {
        // The request runs off the main thread, in the activity's scope so it ends with the
        // activity. Writing the result into the state triggers recomposition of Body.
        lifecycleScope.launch(Dispatchers.IO) {
            serial.value = ApiClient.INSTANCE.getSerialById(context, serialId)
        }
    }

    @Composable
    fun SerialPage(
        title: String,
        originalTitle: String,
        genres: List<String>,
        rating: String?,
        bannerUrl: String,
        imdbScore: Float,
        description: String?,
        artists: List<VideoArtist>?,
        episodes: Map<Int, List<Video>>,
        country: String?
    ) {
        // The same scroll state drives verticalScroll and is rewound by the genre text's focus
        // handler.
        val scrollState = rememberScrollState()
        val coroutineScope = rememberCoroutineScope()
        // This requester is attached to the genre text and is asked for focus in the
        // LaunchedEffect at the end of SerialPage.
        val focusRequester = remember { FocusRequester() }


        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surface)
                .verticalScroll(scrollState)
        ) {
            Box(modifier = Modifier.fillMaxWidth()) {
                VideoImageWithGradient(url = bannerUrl)
                // The block is anchored at the banner's bottom-start, moved up 50dp and in 58dp.
                // The 58dp matches the horizontal padding of the lower column, so the titles line
                // up with the description.
                Column(modifier = Modifier
                    .offset(y = (-50).dp, x = (58).dp)
                    .width(500.dp)
                    .align(alignment = Alignment.BottomStart)
                    , verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The IMDb chip is drawn even when a rating or a country is missing,
                        // because imdbScore is not nullable.
                        ImdbChip(imdbScore = imdbScore)
                        Spacer(modifier = Modifier.width(8.dp))
                        // A serial without a rating shows no rating chip.
                        if (rating != null) RatingChip(rating)
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            text = genres.joinToString(" - "),
                            modifier = Modifier
                                .onFocusEvent { event ->
                                    if (event.isFocused) {
                                        // Every time the genre text gains focus, including the
                                        // initial request, the page waits 10 ms and then animates
                                        // the scroll back to 0.
                                        coroutineScope.launch {
                                            delay(10)
                                            scrollState.animateScrollTo(0)
                                        }
                                    }
                                }
                                .focusable()
                                .focusRequester(focusRequester),
                            fontSize = 12.sp,
                            color = Color(0xffa2a2a2)
                        )
                    }
                    Spacer(modifier = Modifier.height(6.dp))
                    // This row is empty when the country is null or empty. The spacers around it
                    // still take their 6dp and 18dp.
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // isNullOrEmpty hides the chip for an empty string as well as for null.
                        if (!country.isNullOrEmpty())
                            VideoAttributeChip(icon = Icons.Rounded.Language, country)
                    }
                    Spacer(modifier = Modifier.height(18.dp))
                    Text(
                        text = originalTitle,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Medium,
                        color = Color(0xFF535353),
                        modifier = Modifier.height(24.dp)
                    )
                    Text(
                        text = title,
                        fontSize = 36.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color.White
                    )

                }
            }
            // The offset draws this column 26dp higher, under the banner's gradient. An offset
            // does not change the space the column takes in the layout.
            Column(modifier = Modifier
                .offset(x = 0.dp, y = (-26).dp)
                .padding(horizontal = 58.dp, vertical = 0.dp)
                , verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start)
            {


                // The heading and the text appear together only when there is a non-empty
                // description, and so does the 20dp gap after them.
                if (!description.isNullOrEmpty()) {
                    Text(
                        text = stringResource(R.string.vod_about),
                        fontSize = 30.sp,
                        color = Color.White,
                    )
                    Text(
                        text = description,
                        modifier = Modifier.fillMaxWidth(),
                        fontSize = 12.sp,
                        color = Color.White,
                        textAlign = TextAlign.Justify
                    )
                    Spacer(modifier = Modifier.height(20.dp))
                }
                // Without any seasons, neither the buttons nor the episode row are composed.
                if (episodes.size > 0)
                {
                    // Season 1 is selected at first. If the map has no key 1, no episode row shows
                    // until a season button is pressed.
                    val selectedSeason = remember { mutableIntStateOf(1) }

                    LazyRow {
                        // Buttons follow the map's key order. For example, keys 1, 2 and 3 give
                        // three buttons labelled with 1, 2 and 3, in that order.
                        items(episodes.keys.size) { index ->
                            val seasonIndex = episodes.keys.toList()[index]
                            // The selected season gets filled button colors and the others get
                            // outlined colors. Changing selectedSeason recomposes the row, so the
                            // highlight moves.
                            val colors =
                                if (selectedSeason.intValue == seasonIndex)
                                    ButtonDefaults.buttonColors()
                                else
                                    ButtonDefaults.outlinedButtonColors()
                            Button(onClick = { selectedSeason.intValue = seasonIndex }, colors = colors) {
                                // The label is the fixed text followed by the season key itself,
                                // not by its position in the row.
                                Text("فصل $seasonIndex")
                            }
                            Spacer(modifier = Modifier.width(4 .dp))
                        }
                    }
                    // This looks up the episode list for the selected key. A key with no entry
                    // shows nothing.
                    episodes[selectedSeason.intValue]?.let {
                        // The row gets the activity's baseContext and an empty string in its third
                        // argument.
                        ProductionRow(Modifier, baseContext, "", it)
                    }
                }
            // The crew row is shown only when artists is non-null and has at least one entry. The
            // heading comes from getString, not from stringResource.
            if (artists != null) {
                if(artists.isNotEmpty()) {
                    ArtistRow(getString(R.string.vod_actors_and_crew), artists)
                }
            }
            }
        }
        // This runs once after SerialPage first composes. By then the genre text exists, because
        // SerialPage is composed only with loaded data. The resulting focus triggers the
        // scroll-to-top handler.
        LaunchedEffect(Unit) {
            focusRequester.requestFocus()
        }
    }
}
