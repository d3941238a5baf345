/*
 * Shows a fixed two-column restaurant menu over a full-screen background image, built with Jetpack
 * Compose. Before creation, the activity passes its base context through LocaleHelper, then sets
 * RestaurantBody as its content inside the app theme. RestaurantBody splits the width into two
 * equal columns, each holding a MenuPaper panel filled with five hard-coded MenuItem rows. Each
 * MenuItem formats its own price and picks a currency label from the default locale's language, so
 * the items share no state.
 */
package ir.calrato.omidiptv.feature.demo.view.pages

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.calrato.omidiptv.core.ui.theme.OmidiptvTheme
import ir.calrato.omidiptv.feature.demo.R
import ir.calrato.omidiptv.utility.LocaleHelper
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class RestaurantActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            OmidiptvTheme {
                RestaurantBody()
            }
        }
    }

    /**
     * This runs before onCreate. The context returned by LocaleHelper.INSTANCE.onAttach is the one
     * that gets attached, so later resource lookups by this activity, including the menu
     * drawables, resolve against it.
     */
    override fun attachBaseContext(newBase: Context) {
        val context = LocaleHelper.INSTANCE.onAttach(newBase)
        super.attachBaseContext(context)
    }

    @Composable
    fun RestaurantBody(
        modifier: Modifier = Modifier
    ) {
        // FillBounds stretches the background to the screen size without keeping its aspect ratio.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .paint(
                    painterResource(id = R.drawable.restaurant_bg),
                    contentScale = ContentScale.FillBounds
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {

            // Both columns use weight 0.5f, so they split the row width evenly. The 15dp paddings
            // on their facing sides add up to a 30dp gap, which matches the 30dp outer margins.
            Column(
                modifier = Modifier
                    .weight(0.5f)
                    .fillMaxHeight()
                    .padding(start = 30.dp, top = 30.dp, end = 15.dp, bottom = 30.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                MenuPaper {
                    // Prices are passed as whole amounts and MenuItem adds the digit grouping, so
                    // 1450000 shows as 1,450,000.
                    MenuItem(R.drawable.hamburger, "Hamburger", "همبرگر", 1450000)
                    MenuItem(R.drawable.doner, "Doner", "دونر", 1650000)
                    MenuItem(R.drawable.hotdog, "Hot Dog", "هات داگ", 1100000)
                    MenuItem(R.drawable.chicken_strips, "Chicken Strips", "چیکن استریپس", 1500000)
                    MenuItem(R.drawable.fried_chicken, "Fried Chicken", "مرغ سوخاری", 1400000)
                }
            }

            Column(
                modifier = Modifier
                    .weight(0.5f)
                    .fillMaxHeight()
                    .padding(start = 15.dp, top = 30.dp, end = 30.dp, bottom = 30.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                MenuPaper {
                    MenuItem(R.drawable.pizza, "Pizza", "پیتزا", 1800000)
                    MenuItem(R.drawable.potato, "French Fries", "سیب\u200cزمینی سرخ\u200cکرده", 900000)
                    MenuItem(R.drawable.coca, "Coca", "نوشابه کوکا", 400000)
                    MenuItem(R.drawable.pepsi, "Pepsi", "نوشابه پپسی", 400000)
                    MenuItem(R.drawable.sprite, "Sprite", "نوشابه اسپرایت", 400000)
                }
            }
        }
    }

    /**
     * Draws a translucent panel that fills the space its parent gives it and centres its content
     * vertically. The panel is black at 60% alpha, so the background shows through. The 1dp Spacer
     * with a 1dp white border draws a white rule above the first item. With the rule each MenuItem
     * draws below itself, every item ends up framed top and bottom.
     */
    @Composable
    fun MenuPaper(content: @Composable (() -> Unit)) {
        Column(
            modifier = Modifier
                .background(
                    color = Color(0f, 0f, 0f, 0.6f),
                )
                .fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(
                Modifier
                    .height(1.dp)
                    .border(1.dp, Color.White)
                    .fillMaxWidth()
            )
            content()
        }
    }

    /**
     * Lays out one menu row: a 70dp square image, the two names stacked beside it, and the price
     * pushed to the right edge, followed by a full-width white rule. The price column takes
     * weight(1f), so it uses all the width left after the image and names. Its 70dp height matches
     * the image, so the price sits vertically centred against it.
     */
    @Composable
    fun MenuItem(imageRes: Int, englishName: String, persianName: String, price: Number) {
        // Locale.US symbols fix the grouping separator to a comma and the digits to ASCII,
        // whatever the device locale is. With the pattern #,### the price 900000 becomes 900,000.
        val formattedPrice = DecimalFormat("#,###", DecimalFormatSymbols(Locale.US)).format(price.toDouble())
        // This reads the process default locale rather than this activity's context configuration,
        // and it compares only the language code. Any fa locale, whatever its region, gets the
        // Persian label, and every other language gets IRR.
        val currency = if (Locale.getDefault().language == "fa") "ریال" else "IRR"

        Row(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Box(
                modifier = Modifier
                    .width(70.dp)
                    .height(70.dp)
                    .paint(
                        painterResource(id = imageRes),
                        contentScale = ContentScale.FillBounds
                    )
            )
            Column(
                modifier = Modifier
                    .padding(start = 10.dp, end = 0.dp, top = 0.dp, bottom = 0.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = englishName,
                    color = Color.White,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Black
                )
                Text(
                    text = persianName,
                    color = Color.White,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Black
                )
            }
            Column(
                modifier = Modifier
                    .weight(1f)
                    .height(70.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.End
            ) {
                Text(
                    text = "$formattedPrice $currency",
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Black
                )
            }
        }
        Spacer(
            Modifier
                .height(1.dp)
                .border(1.dp, Color.White)
                .fillMaxWidth()
        )
    }
}
