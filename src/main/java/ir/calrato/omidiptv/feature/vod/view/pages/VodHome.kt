/*
 * Hosts the video-on-demand screen as one activity: it points the shared API client at the stored
 * server address, then composes a body that switches between home rows, a genre grid, a search
 * page and bookmarks. Each section composable holds its own snapshot state and starts its load
 * from a Compose effect. The matching loader then fetches on the IO dispatcher in the activity's
 * lifecycle scope and writes the results back on the main thread. The side rail built by Nav
 * reports choices as text keys through onSelect and widens while its items are focused. The server
 * address has to be set before the content is composed, because sections request data as soon as
 * they appear.
 */
package ir.calrato.omidiptv.feature.vod.view.pages

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Bookmarks
import androidx.compose.material.icons.outlined.Dataset
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.rounded.Bookmarks
import androidx.compose.material.icons.rounded.Dataset
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import ir.calrato.omidiptv.core.ui.vod_theme.OmidiptvVodTheme
import ir.calrato.omidiptv.data.vod.ApiClient
import ir.calrato.omidiptv.data.vod.models.Genre
import ir.calrato.omidiptv.data.vod.models.HomeItemGroup
import ir.calrato.omidiptv.data.vod.models.HomeItemGroupType
import ir.calrato.omidiptv.data.vod.models.Production
import ir.calrato.omidiptv.feature.vod.R
import ir.calrato.omidiptv.feature.vod.view.components.ProductionGrid
import ir.calrato.omidiptv.utility.LocaleHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VodHome : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Read again on every creation. When no address has been saved under this key, the given
        // default string is used instead.
        val serverAddress =
            PreferenceManager.getDefaultSharedPreferences(this).getString("server_address", "http://your_domain:8080")!!
        // This runs before setContent because the sections' effects send requests as soon as they
        // are first composed, and those requests need the address already set.
        ApiClient.INSTANCE.setServerAddress(serverAddress)

        setContent {
            OmidiptvVodTheme {
                Body()
            }
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // The context returned by LocaleHelper becomes the base context, so the getString and
        // stringResource calls below resolve their text through it.
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase))
    }

    @Composable
    fun Body() {

        // Every session starts on Home. The value is held with remember rather than saved state,
        // so a recreated activity opens on Home again.
        val selectedSection = remember { mutableStateOf(VodSectionType.Home) }

        OmidiptvVodTheme {
            Surface(modifier = Modifier) {
                // The activity itself is passed in so the body can call this class's section
                // composables. The constructed object is invoked at once to emit the content.
                VodHomeBodyContent(home = this, selectedSection = selectedSection)()
            }
        }
    }

    //Home Section
    @SuppressLint("AutoboxingStateCreation")
    @Composable
    fun HomeSection() {
        val context = LocalContext.current
        // Starts with a single empty "-" row so the list has something to draw until the server
        // answers. applyHomeItems later removes this row.
        val items = remember { mutableStateListOf<HomeItemGroup>(HomeItemGroup("-", emptyList(), HomeItemGroupType.GENRE)) }
        val lazyListState = rememberLazyListState()
        val coroutineScope = rememberCoroutineScope()

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = lazyListState
        ) {
            // Rows are keyed by position, so when the list is replaced, the new row at index 0
            // reuses key 0 from the placeholder.
            items.forEachIndexed { index, group ->
                item(key = index) {
                    homeSectionItem(
                        item = group,
                        context = context,
                        coroutineScope = coroutineScope,
                        lazyListState = lazyListState,
                        index = index
                    )
                }
            }
        }

        // The key never changes, so this runs once each time the section enters composition.
        // Leaving the section and coming back builds a fresh list and loads it again.
        LaunchedEffect(Unit) { loadHomeData(context, items) }
    }

    private fun loadHomeData(context: Context, items: SnapshotStateList<HomeItemGroup>) {
        // Each load runs in the activity's scope, so it ends with the activity, though not with
        // its section: a request keeps running after its section leaves the screen. Its result is
        // applied on the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            val productions = ApiClient.INSTANCE.getHomeProductions(context)

            withContext(Dispatchers.Main) {
                applyHomeItems(
                    items,
                    productions
                )
            }
        }
    }

    /**
     * Replaces every row, the placeholder included, with the server's rows in its order.
     */
    private fun applyHomeItems(items: SnapshotStateList<HomeItemGroup>, productions: List<HomeItemGroup>) {
        // If the server returns no rows, the list ends up empty and even the placeholder row
        // disappears.
        items.clear()
        items.addAll(productions)
    }
    //Home Section

    //Genres Section
    @SuppressLint("AutoboxingStateCreation")
    @Composable
    fun GenresSection() {
        val context = LocalContext.current
        // Starts empty, so the grid shows nothing until loadGenres delivers data.
        val genres = remember { mutableStateListOf<Genre>() }


        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            SectionHeader(Icons.Rounded.Dataset, stringResource(R.string.vod_genres))

            // Adaptive cells fit as many columns of at least 190dp as the width allows, then
            // stretch them to fill it. For example, 800dp gives 4 columns of 200dp, because 800 /
            // 190 rounds down to 4.
            LazyVerticalGrid(columns = GridCells.Adaptive(190.dp), Modifier.fillMaxSize()) {
                items(genres.size) { index ->
                    VodHomeGenresSectionItem(genres)(this, index)
                }
            }
        }

        // This fires once per entry into the section, and the loader fills the same list the grid
        // reads.
        LaunchedEffect(Unit) { loadGenres(context, genres) }
    }

    /**
     * The fetched data goes to VodHomeGenresSectionLoadData on the main thread, and that class
     * decides how the genres state list is filled.
     */
    internal fun loadGenres(context: Context, genres: SnapshotStateList<Genre>) {
        lifecycleScope.launch(Dispatchers.IO) {
            val genresData = ApiClient.INSTANCE.getGenres(context)

            withContext(Dispatchers.Main) {
                VodHomeGenresSectionLoadData(
                    genresData,
                    genres = genres
                ).load()
            }
        }
    }
    //Genres Section

    //Search Section
    @SuppressLint("AutoboxingStateCreation")
    @Composable
    fun SearchSection() {
        val context = LocalContext.current
        val focusRequester = remember { FocusRequester() }
        val focusManager = LocalFocusManager.current

        // The search phrase is held as state here and is only read when the user presses Done, not
        // on every keystroke.
        val searchPhrase = remember { mutableStateOf(TextFieldValue("")) }
        val productions = remember { mutableStateListOf<Production>() }
        // When true, a message replaces the result grid. Each new search resets it to false.
        val notFound = remember { mutableStateOf(false) }


        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // Search starts only from the keyboard's Done action. Typing alone sends no request.
            OutlinedTextField(
                value = searchPhrase.value,
                onValueChange = { searchPhrase.value = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester),
                placeholder = { Text(getString(R.string.search)) },
                keyboardActions = KeyboardActions(onDone = {
                    search(
                        productions = productions,
                        notFound = notFound,
                        searchPhrase = searchPhrase,
                        context = context,
                        focusManager = focusManager
                    )
                }),
                singleLine = true
            )

            Spacer(modifier = Modifier.height(20.dp))

            // A search with no matches shows the not-found text in place of the grid. Otherwise
            // the grid shows whatever is in productions, including an empty list.
            if (notFound.value) {
                Text(
                    getString(R.string.vod_search_not_found),
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center
                )
            } else ProductionGrid(productions = productions)
        }

        // This runs after the first composition, once the focusRequester modifier is attached, so
        // the text field gets focus as soon as the section opens.
        LaunchedEffect(Unit) { focusRequester.requestFocus() }
    }

    private fun search(
        productions: SnapshotStateList<Production>,
        notFound: MutableState<Boolean>,
        searchPhrase: MutableState<TextFieldValue>,
        context: Context,
        focusManager: FocusManager
    ) {
        // The previous result and the not-found message are cleared before any request is sent, so
        // the grid is empty while the new search runs.
        notFound.value = false
        productions.removeRange(0, productions.size)

        // An empty phrase stops at the cleared state: no request is made, and the not-found text
        // is not shown.
        if (searchPhrase.value.text.isNotEmpty()) {
            lifecycleScope.launch(Dispatchers.IO) {
                // The phrase is read inside the coroutine, so the request uses the field's text as
                // it is when the coroutine runs.
                val productionsData = ApiClient.INSTANCE.getProductionsBySearchPhrase(
                    context = context,
                    phrase = searchPhrase.value.text
                )

                withContext(Dispatchers.Main) {
                    applySearchResults(
                        productionsData,
                        productions,
                        focusManager,
                        notFound
                    )
                }
            }
        }
    }

    /**
     * No match shows the not-found text instead of the grid. Otherwise the results fill the grid
     * and the text field gives up focus, which closes the keyboard over them.
     */
    private fun applySearchResults(
        productionsData: List<Production>,
        productions: SnapshotStateList<Production>,
        focusManager: FocusManager,
        notFound: MutableState<Boolean>
    ) {
        if (productionsData.isEmpty()) {
            notFound.value = true
        } else {
            productions.addAll(productionsData)
            focusManager.clearFocus()
        }
    }
    //Search Section

    //Bookmarks Section
    @SuppressLint("AutoboxingStateCreation")
    @Composable
    fun BookmarkSection() {
        val context = LocalContext.current

        val productions = remember { mutableStateListOf<Production>() }
        val notFound = remember { mutableStateOf(false) }

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            SectionHeader(Icons.Rounded.Bookmarks, stringResource(R.string.vod_bookmarks))

            // An empty bookmark list shows the same not-found string as the search page.
            if (notFound.value) {
                Text(
                    getString(R.string.vod_search_not_found),
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center
                )
            } else ProductionGrid(productions = productions)
        }

        // This fires on each resume of the activity, and also on first composition when the
        // activity is already resumed. Coming back from another screen therefore reloads the
        // bookmarks.
        LifecycleResumeEffect(Unit) {
            loadBookmarks(productions, notFound, context)

            // The effect block must end with onPauseOrDispose. Nothing is held between a resume
            // and a pause, so it has nothing to release.
            onPauseOrDispose {
            }
        }
    }

    private fun loadBookmarks(
        productions: SnapshotStateList<Production>,
        notFound: MutableState<Boolean>,
        context: Context
    ) {
        // The old bookmarks are cleared right away, so the grid stays empty until the new response
        // arrives.
        notFound.value = false
        productions.removeRange(0, productions.size)

        // The fetched list and the not-found flag go to VodHomeBookmarkSectionLoadData on the main
        // thread, and that class decides which of the two gets set.
        lifecycleScope.launch(Dispatchers.IO) {
            val productionsData = ApiClient.INSTANCE.getBookmarkedVideos(context = context)

            withContext(Dispatchers.Main) {
                VodHomeBookmarkSectionLoadData(
                    productionsData,
                    productions,
                    notFound
                ).load()
            }
        }
    }
    //Bookmarks Section


    //Components
    @Composable
    fun SectionHeader(icon: ImageVector, title: String) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
            modifier = Modifier
        ) {
            // A white 30dp icon, with 10dp of space before a 30sp white title.
            Icon(
                imageVector = icon,
                contentDescription = "",
                tint = Color.White,
                modifier = Modifier
                    .padding(end = 10.dp)
                    .size(30.dp)
            )
            Text(
                title,
                fontSize = 30.sp,
                color = Color.White,
            )
        }
    }

    @Composable
    fun Nav(
        onSelect: (String) -> Unit = {},
        activeItem: VodSectionType
    ) {
        // All four items share this one flag. Each item writes its own focus state into it, so the
        // rail opens when an item gains focus and closes when one loses it.
        val expanded = remember { mutableStateOf(false) }

        // The rail animates between 50dp, which is enough for icons only, and 150dp, which also
        // fits the labels.
        val columnWidth: Dp by animateDpAsState(
            targetValue = if (expanded.value) 150.dp else 50.dp, label = ""
        )

        // The open rail switches to the brighter surface color, and animateColorAsState fades
        // between the two colors.
        val background = if (expanded.value) {
            MaterialTheme.colorScheme.surfaceBright
        } else {
            MaterialTheme.colorScheme.surface
        }

        val columnBackground by animateColorAsState(
            background,
            label = ""
        )

        Column(
            modifier = Modifier
                .fillMaxHeight()
                .background(columnBackground)
                .width(columnWidth),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            //item 1
            NavItem(
                icon = Icons.Outlined.Search,
                name = getString(R.string.vod_search),
                expanded = expanded.value,
                onFocusChanged = { expanded.value = it },
                onClick = {
                    onSelect("SEARCH")
                    expanded.value = false
                },
                selected = activeItem == VodSectionType.Search
            )

            // This item sends "MOVIES", but it is highlighted when the active section is Home.
            NavItem(
                icon = Icons.Outlined.Home,
                name = getString(R.string.vod_movies),
                expanded = expanded.value,
                onFocusChanged = { expanded.value = it },
                onClick = {
                    onSelect("MOVIES")
                    expanded.value = false
                },
                selected = activeItem == VodSectionType.Home
            )

            NavItem(
                icon = Icons.Outlined.Dataset,
                name = getString(R.string.vod_genres),
                expanded = expanded.value,
                onFocusChanged = { expanded.value = it },
                onClick = {
                    onSelect("GENRES")
                    expanded.value = false
                },
                selected = activeItem == VodSectionType.Genres
            )

            NavItem(
                icon = Icons.Outlined.Bookmarks,
                name = getString(R.string.vod_bookmarks),
                expanded = expanded.value,
                onFocusChanged = { expanded.value = it },
                onClick = {
                    onSelect("BOOKMARKS")
                    expanded.value = false
                },
                selected = activeItem == VodSectionType.Bookmarks
            )
        }
    }

    @Composable
    fun NavItem(
        icon: ImageVector,
        name: String,
        onClick: () -> Unit = {},
        onFocusChanged: (Boolean) -> Unit = {},
        expanded: Boolean,
        selected: Boolean
    ) {
        // This animates to the same 50dp and 150dp targets as the rail, so each button stays as
        // wide as the column around it.
        val width: Dp by animateDpAsState(
            targetValue = if (expanded) 150.dp else 50.dp, label = ""
        )

        // Every focus change on the button is reported back to Nav, which uses it to open or close
        // the rail. Choosing an item also closes the rail through its onClick.
        TextButton(
            onClick = onClick, modifier = Modifier
                .onFocusChanged { onFocusChanged(it.isFocused) }
                .width(width)
                .height(40.dp),
        ) {
            // The button's content is drawn by VodHomeNavItemContent, which receives the selected
            // and expanded flags from Nav.
            VodHomeNavItemContent(selected = selected, icon = icon, expanded = expanded, name = name)
        }
    }
}
//Components
