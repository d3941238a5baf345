package ir.calrato.omidiptv.feature.vod.view.pages

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.calrato.omidiptv.core.ui.vod_theme.OmidiptvVodTheme
import ir.calrato.omidiptv.data.vod.ApiClient
import ir.calrato.omidiptv.data.vod.models.Production
import ir.calrato.omidiptv.feature.vod.view.components.ProductionGrid
import ir.calrato.omidiptv.utility.LocaleHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The productions of one artist, opened by ArtistCard with the "artistId" and "artistName" extras.
 * Like Video and Serial, it relies on VodHome having set the server address on ApiClient.
 */
class ArtistProductions : ComponentActivity() {
    var artistId = -1L
    var artistName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        artistId = intent.getLongExtra("artistId", -1L)
        artistName = intent.getStringExtra("artistName") ?: ""
        enableEdgeToEdge()
        setContent { OmidiptvVodTheme { Body() } }
    }

    override fun attachBaseContext(newBase: Context) {
        // Resources resolve in the locale that LocaleHelper picks.
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase))
    }

    @Composable
    fun Body() {
        val context = LocalContext.current
        val productions = remember { mutableStateListOf<Production>() }

        Surface(modifier = Modifier.fillMaxSize()) {
            Column(modifier = Modifier.padding(horizontal = 58.dp, vertical = 40.dp)) {
                Text(artistName, color = Color.White, fontSize = 30.sp)
                ProductionGrid(productions = productions)
            }
        }

        LaunchedEffect(Unit) { loadData(context, productions) }
    }

    private fun loadData(context: Context, productions: SnapshotStateList<Production>) {
        CoroutineScope(Dispatchers.IO).launch {
            val productionsData = ApiClient.INSTANCE.getProductionsByArtist(context, artistId)

            withContext(Dispatchers.Main) {
                productions.addAll(productionsData)
            }
        }
    }
}
