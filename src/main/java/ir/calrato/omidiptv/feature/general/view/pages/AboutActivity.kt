/*
 * Shows a static about screen with a logo, a version line and two title lines, built with Compose.
 * onCreate copies the VERSION and DEBUG extras from the launching intent into fields before
 * setContent, so AboutBody reads them when it first composes. The fields are plain vars, not
 * Compose state, so later changes would not redraw the screen. attachBaseContext runs before
 * onCreate and wraps the context through LocaleHelper.
 */
package ir.calrato.omidiptv.feature.general.view.pages

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.calrato.omidiptv.core.ui.R
import ir.calrato.omidiptv.core.ui.theme.OmidiptvTheme
import ir.calrato.omidiptv.utility.LocaleHelper

class AboutActivity : ComponentActivity() {
    /**
     * Keys that callers use when putting the version string and debug flag on the intent.
     */
    companion object {
        const val VERSION = "VERSION"
        const val DEBUG = "DEBUG"
    }

    /**
     * Null when the intent has no VERSION extra; the string template then prints the text "null".
     */
    private var version: String? = null
    /**
     * Stays false when the DEBUG extra is missing.
     */
    private var debug: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        version = intent.getStringExtra(VERSION)
        debug = intent.getBooleanExtra(DEBUG, false)
        setContent {
            OmidiptvTheme()
            {
                AboutBody()
            }
        }
    }

    /**
     * The framework calls this before onCreate, so resources loaded later use the context returned
     * by LocaleHelper.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase))
    }

    /**
     * A full-screen row with a solid background holds one column, centered vertically, that stacks
     * the logo above the text.
     */
    @Composable
    fun AboutBody(modifier: Modifier = Modifier) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .background(color = Color(15, 67, 114)),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Width is fixed at 240dp and no height is set, so the height comes from the
                // painter's size.
                Box(
                    modifier = Modifier
                        .width(240.dp)
                        .paint(painterResource(R.drawable.logo_full_white)),
                )
                // With debug true and version "1.2" this shows "Version: debug intermediate based
                // on 1.2"; with debug false it shows "Version: 1.2".
                Text(
                    text = "Version: ${if (debug) "debug intermediate based on " else ""}$version",
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.White,
                    fontSize = 10.sp,
                    textAlign = TextAlign.Center
                )
                // Adds 20dp between the small version line and the larger title lines.
                Spacer(modifier = Modifier.height(20.dp))
                Text(
                    text = "فناوران نمونه",
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.White,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = "Fanavaran Nemune",
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.White,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
