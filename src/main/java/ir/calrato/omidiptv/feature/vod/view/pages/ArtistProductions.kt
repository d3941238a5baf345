package ir.calrato.omidiptv.feature.vod.view.pages

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import ir.calrato.omidiptv.core.ui.vod_theme.OmidiptvVodTheme
import ir.calrato.omidiptv.data.vod.ApiClient
import ir.calrato.omidiptv.feature.vod.view.components.ProductionsPage
import ir.calrato.omidiptv.utility.LocaleHelper

/**
 * The productions of one artist, opened by ArtistCard with the "artistId" and "artistName" extras.
 * Like Video and Serial, it relies on VodHome having set the server address on ApiClient.
 */
class ArtistProductions : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val artistId = intent.getLongExtra("artistId", -1L)
        val artistName = intent.getStringExtra("artistName") ?: ""
        enableEdgeToEdge()
        setContent {
            OmidiptvVodTheme { ProductionsPage(artistName) { ApiClient.INSTANCE.getProductionsByArtist(it, artistId) } }
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // Resources resolve in the locale that LocaleHelper picks.
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase))
    }
}
