/*
 * Builds the home screen of the TV app in Compose. The activity wraps its context through
 * LocaleHelper, creates a HomeViewModel, calls onLoading and then sets Body as content. Body draws
 * the view model's background drawable and stacks the header (logo, title, date, day, clock), the
 * user greeting and a bottom menu row, adding StartupConnectionFailedDialog while
 * showConnectionError is set. Menu items appear only for modules StarterData reports, while
 * Settings and About always appear. Each item tracks its own focus to animate colour and scale,
 * and on first composition focus goes to the first item that was composed.
 */
package ir.calrato.omidiptv.iptv.tv.view.pages

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.LiveTv
import androidx.compose.material.icons.rounded.Pool
import androidx.compose.material.icons.rounded.Receipt
import androidx.compose.material.icons.rounded.Restaurant
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.paint
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.drawablepainter.rememberDrawablePainter
import ir.calrato.omidiptv.core.ui.theme.OmidiptvTheme
import ir.calrato.omidiptv.data.iptv.models.StarterData
import ir.calrato.omidiptv.feature.general.view.components.StartupConnectionFailedDialog
import ir.calrato.omidiptv.iptv.tv.R
import ir.calrato.omidiptv.utility.LocaleHelper

class HomeActivity : ComponentActivity() {
    /**
     * Assigned in onCreate before setContent, so every composable that reads it runs after it is
     * set. A new instance is built on each onCreate because it is constructed directly and not
     * fetched from a provider.
     */
    private lateinit var viewModel: HomeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = HomeViewModel(this)
        // Runs once per onCreate, before the first composition is set up.
        viewModel.onLoading()

        setContent {
            OmidiptvTheme {
                Body()
            }
        }
    }


    /**
     * Android calls this before onCreate, so the context returned by LocaleHelper becomes the base
     * for resource lookups, including getString and stringResource in the composables below.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase))
    }

    @Composable
    fun Body(modifier: Modifier = Modifier) {
         // FillBounds stretches the background to the full screen size without keeping its aspect
         // ratio.
         Column(
            modifier = Modifier
                .fillMaxSize()
                .paint(
                    painter = rememberDrawablePainter(viewModel.applicationHomeBg),
                    contentScale = ContentScale.FillBounds
                )
        ) {
            Header(viewModel.applicationTitle, viewModel.applicationLogo)
            CurrentUser()
            // The weighted spacer takes all leftover height, which pushes MainMenu to the bottom
            // edge.
            Spacer(Modifier.weight(1f))
            MainMenu()
        }

        // The dialog is emitted outside the Column, so it does not take part in the column layout.
        // Both callbacks hand control back to the view model.
        if (viewModel.showConnectionError) {
            StartupConnectionFailedDialog(
                { viewModel.onConnectionFailedDialogDone() },
                { viewModel.onConnectionFailedDialogDismiss() }
            )
        }
    }

    @Composable
    fun Header(title: String, drawable: Drawable?) {
        // The first padding sits outside the clip, so it leaves a 10 dp margin around the rounded
        // panel. The second padding insets the content inside it. Alpha 170 of 255 makes the black
        // panel about two thirds opaque.
        Row(
            modifier = Modifier
                .padding(start = 10.dp, top = 10.dp, end = 10.dp, bottom = 0.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(Color(0, 0, 0, 170))
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = rememberDrawablePainter(
                    drawable = drawable,
                ),
                contentDescription = "Logo",
                modifier = Modifier
                    .width(65.dp)
                    .height(65.dp)
            )
            Spacer(modifier = Modifier.width(6.dp))
            Text(
                text = title,
                color = Color.White,
                fontSize = 28.sp,
                fontWeight = FontWeight.Black
            )

            // Takes the free width, so the date, day and clock sit at the right end of the header.
            Spacer(Modifier.weight(1f))

            Column(
                modifier = Modifier
                    .padding(start = 5.dp, top = 0.dp, end = 5.dp, bottom = 0.dp),
                verticalArrangement = Arrangement.spacedBy((-2).dp),
                horizontalAlignment = Alignment.End
            ) {
                Text(
                    text = viewModel.date,
                    color = Color.White,
                    fontSize = 12.sp,
                )
                Text(
                    text = viewModel.day,
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Right

                )

            }
            // The 8 dp top padding lowers the large clock to line up with the date and day column
            // beside it.
            Text(
                text = viewModel.clock,
                modifier = Modifier
                    .padding(start = 0.dp, top = 8.dp, end = 0.dp, bottom = 0.dp),
                color = Color.White,
                fontSize = 60.sp,
                fontWeight = FontWeight.Black
            )

        }
    }

    @Composable
    fun CurrentUser() {
        // Without fillMaxWidth the panel wraps its text, so its width follows the longer of the
        // two lines.
        Column(
            modifier = Modifier
                .padding(horizontal = 10.dp, vertical = 2.dp)
                .clip(RoundedCornerShape(14.dp))
                .background(Color(0, 0, 0, 170))
                .padding(10.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = viewModel.username,
                color = Color.White,
                fontSize = 16.sp
            )
            // Read through the activity, so the string comes from the locale-wrapped base context;
            // the exclamation mark is appended in code and not taken from the resource.
            Text(
                text = this@HomeActivity.getString(R.string.home_welcome) + "!",
                color = Color.White,
                fontSize = 16.sp,
            )
        }
    }

    @Composable
    fun MainMenu() {
        Row(
            modifier = Modifier
                .padding(start = 0.dp, top = 0.dp, end = 0.dp, bottom = 20.dp)
                .background(Color(0, 0, 0, 170))
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // createRefs supports destructuring into several requesters. remember keeps the same
            // seven objects across recompositions, so the focus request below targets the nodes
            // that are actually composed.
            val (iptvRequester, vodRequester, invoiceRequester, restaurantRequester, poolRequester, settingsRequester, aboutRequester) = remember {
                FocusRequester.createRefs()
            }
            // The order here must match the order of the items in the row, because the focus loop
            // takes the first one that responds.
            val requesters = listOf(
                iptvRequester,
                vodRequester,
                invoiceRequester,
                restaurantRequester,
                poolRequester,
                settingsRequester,
                aboutRequester
            )

            // When a module is missing, its item is not composed and its requester stays
            // unattached, which is the case the focus loop skips.
            if (StarterData.INSTANCE.hasModule("mod_iptv"))
                MenuItem(
                    text = stringResource(id = R.string.home_nav_iptv),
                    icon = Icons.Rounded.LiveTv,
                    onClick = { viewModel.onIptvMenuClicked() },
                    requester = iptvRequester //Start focus
                )

            if (StarterData.INSTANCE.hasModule("mod_vod"))
                MenuItem(
                    text = stringResource(id = R.string.home_nav_vod),
                    icon = Icons.Rounded.VideoLibrary,
                    onClick = { viewModel.onVodMenuClicked() },
                    requester = vodRequester
                )

            if (StarterData.INSTANCE.hasModule("mod_invoice"))
                MenuItem(
                    text = stringResource(id = R.string.home_nav_invoice),
                    icon = Icons.Rounded.Receipt,
                    onClick = { viewModel.onInvoiceMenuClicked() },
                    requester = invoiceRequester
                )

            if (StarterData.INSTANCE.hasModule("mod_restaurant"))
                MenuItem(
                    text = stringResource(id = R.string.home_nav_restaurant),
                    icon = Icons.Rounded.Restaurant,
                    onClick = { viewModel.onRestaurantMenuClicked() },
                    requester = restaurantRequester
                )

            if (StarterData.INSTANCE.hasModule("mod_swimming_pool"))
                MenuItem(
                    text = stringResource(id = R.string.home_nav_pool),
                    icon = Icons.Rounded.Pool,
                    onClick = { viewModel.onSwimmingPoolClicked() },
                    requester = poolRequester
                )

            // Settings and About have no module check, so the row is never empty and the focus
            // loop always has a target.
            MenuItem(
                text = stringResource(id = R.string.home_nav_settings),
                icon = Icons.Rounded.Settings,
                onClick = { viewModel.onSettingsMenuClicked() },
                requester = settingsRequester
            )

            MenuItem(
                text = stringResource(id = R.string.home_nav_about),
                icon = Icons.Rounded.Info,
                onClick = { viewModel.onAboutMenuClicked() },
                requester = aboutRequester
            )

            // Focus the first menu item that is actually shown
            LaunchedEffect(Unit) {
                // requestFocus throws when its requester is not attached to a composed item, which
                // happens when that item's module is absent. The catch skips it, and break stops
                // after the first success. Settings and About are always composed, so the loop
                // ends by settingsRequester at the latest. Keep the list in the same order as the
                // items on screen.
                for (i in requesters.indices) {
                    try {
                        requesters[i].requestFocus()
                        break
                    } catch (_: Exception) {
                    }
                }
            }
        }
    }

    /**
     * The default requester applies only when a caller passes none. Every call in MainMenu passes
     * its own, so the focus loop can reach each item.
     */
    @Composable
    fun MenuItem(
        text: String,
        icon: ImageVector,
        onClick: () -> Unit,
        requester: FocusRequester = remember { FocusRequester() }
    ) {
        // Set only by onFocusChanged below. It drives both the colour animation and the scale
        // animation.
        var isFocus by remember { mutableStateOf(false) }

        // animateColorAsState moves between the dark grey and the blue over time instead of
        // switching at once, whenever isFocus flips.
        val backgroundColor =
            animateColorAsState(
                targetValue = if (isFocus)
                    Color(0xFF004172) //اگر فوکس روی آیتم منو بود رنگش به ابی فوکوس تغییر میکانه
                else
                    Color(0xFF202020)
                , label = ""
            )

        // For example, a focused item with its 5 dp padding measures 110 dp and is drawn at 121
        // dp. Because scale is first in the chain, it changes only drawing and not layout, so
        // neighbouring items do not shift.
        val scale = animateFloatAsState(
            targetValue = if (isFocus) 1.1f else 1f, label = ""
        )
        // Order matters. The border is drawn before clip, and the background after clip, so the
        // fill follows the rounded corners. focusRequester and onFocusChanged come before
        // clickable because clickable supplies the focus target they attach to and observe, which
        // lets D-pad focus and the request from MainMenu reach this item.
        Column(
            modifier = Modifier
                .scale(scale.value)
                .padding(5.dp)
                .size(100.dp)
                .border(
                    width = 2.dp,
                    color = Color.White,
                    shape = RoundedCornerShape(10.dp)
                )
                .clip(RoundedCornerShape(10.dp))
                .background(backgroundColor.value)
                .focusRequester(requester)
                .onFocusChanged { focusState ->
                    isFocus = focusState.isFocused
                }
                .clickable { onClick() },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = icon,
                contentDescription = "Icon",
                modifier = Modifier.size(34.dp),
                tint = Color.White
            )

            Text(
                text = text,
                color = Color.White
            )
        }
    }
}
