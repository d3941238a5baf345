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
 * The productions of one genre, opened by GenreCard with the "genreId" and "genreName" extras.
 * Like Video and Serial, it relies on VodHome having set the server address on ApiClient.
 */
class GenreProductions : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val genreId = intent.getLongExtra("genreId", -1L)
        val genreName = intent.getStringExtra("genreName") ?: ""
        enableEdgeToEdge()
        setContent {
            OmidiptvVodTheme { ProductionsPage(genreName) { ApiClient.INSTANCE.getProductionsByGenre(it, genreId) } }
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // Resources resolve in the locale that LocaleHelper picks.
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase))
    }
}
