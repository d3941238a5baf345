package ir.calrato.omidiptv.feature.vod.view.components

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.calrato.omidiptv.data.vod.models.Production
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The page of ArtistProductions and GenreProductions: the title over the grid of what load brings,
 * loaded once off the main thread.
 */
@Composable
fun ProductionsPage(title: String, load: suspend (Context) -> List<Production>) {
    val context = LocalContext.current
    val productions = remember { mutableStateListOf<Production>() }

    Surface(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.padding(horizontal = 58.dp, vertical = 40.dp)) {
            Text(title, color = Color.White, fontSize = 30.sp)
            ProductionGrid(productions = productions)
        }
    }

    LaunchedEffect(Unit) { productions.addAll(withContext(Dispatchers.IO) { load(context) }) }
}
