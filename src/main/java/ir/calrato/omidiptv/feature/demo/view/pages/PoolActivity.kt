/*
 * Sets up an Android activity that wraps its base context through LocaleHelper and then draws a
 * Compose screen inside OmidiptvTheme. The screen stretches a background image over the whole
 * window and splits it into two equal-width columns. Each column holds one translucent white
 * panel. Padding is mirrored so that the outer edges get a 30dp margin and the two panels meet in
 * the middle with no gap.
 */
package ir.calrato.omidiptv.feature.demo.view.pages

import android.content.Context
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import ir.calrato.omidiptv.core.ui.theme.OmidiptvTheme
import ir.calrato.omidiptv.feature.demo.R
import ir.calrato.omidiptv.utility.LocaleHelper

class PoolActivity : ComponentActivity() {
    override fun attachBaseContext(newBase: Context) {
        // The wrap happens here, before onCreate runs, so every resource the activity loads later,
        // including those used by the Compose content, comes through the context that LocaleHelper
        // returns.
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase))
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            OmidiptvTheme {
                PoolBody()
            }
        }
    }


    @Composable
    fun PoolBody(modifier: Modifier = Modifier){
        // ContentScale.FillBounds stretches the drawable to exactly the Row's width and height, so
        // the image's aspect ratio is not kept.
        Row (
            modifier = Modifier
                .fillMaxSize()
                .paint(
                    painterResource(id = R.drawable.pool_bg),
                    contentScale = ContentScale.FillBounds
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ){
            // Both columns use weight 0.5f, so they share the Row's width equally: a 1000px-wide
            // Row gives each column 500px before its padding.
            Column (
                modifier = Modifier
                    .weight(0.5f)
                    .fillMaxHeight()
                    .padding(start = 30.dp, top = 30.dp, end = 0.dp, bottom = 30.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ){
                PoolPaper {
                }
            }

            Column (
                modifier = Modifier
                    .weight(0.5f)
                    .fillMaxHeight()
                    .padding(start = 0.dp, top = 30.dp, end = 30.dp, bottom = 30.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ){
                PoolPaper {
                }
            }
        }
    }


    /**
     * The background is applied before the padding, so the 70%-opaque white covers the full panel
     * while its content is inset 15dp from the edges.
     */
    @Composable
    fun PoolPaper(content: @Composable () -> Unit){
        Column (
            modifier = Modifier
                .background(Color(1f, 1f, 1f, 0.7f))
                .fillMaxSize()
                .padding(15.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ){
            content()
        }
    }
}
