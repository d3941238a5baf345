/*
 * Draws a single invoice screen in Jetpack Compose from fixed layout code. The activity wraps its
 * base context through LocaleHelper, then sets Compose content inside OmidiptvTheme. InvoiceBody
 * paints a full-screen background and pins InvoicePaper to the right edge. InvoicePaper stacks a
 * title, the guest and date rows, a shaded header, one InvoiceItem per charge and a total row.
 * Labels come from string resources, while guest, dates, items and total are literals written in
 * the code.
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.calrato.omidiptv.core.ui.theme.OmidiptvTheme
import ir.calrato.omidiptv.feature.demo.R
import ir.calrato.omidiptv.utility.LocaleHelper
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Holds no state of its own: every composable below reads only its arguments and string resources,
 * so recomposition always redraws the same content.
 */
class InvoiceActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            OmidiptvTheme {
                InvoiceBody()
            }
        }
    }

    /**
     * Android calls this before onCreate, so every string resource used by the composables
     * resolves against the context that LocaleHelper returns here.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase))
    }

    /**
     * The modifier parameter is not applied; the Row always builds its own Modifier chain.
     */
    @Composable
    fun InvoiceBody(modifier: Modifier = Modifier) {
        // Paint comes before padding in the chain, so the FillBounds image stretches over the
        // whole screen and only the paper is inset. Absolute.Right keeps the paper on the physical
        // right even when the layout direction is right-to-left.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .paint(
                    painterResource(R.drawable.invoice_bg),
                    contentScale = ContentScale.FillBounds
                )
                .padding(start = 60.dp, end = 60.dp, top = 20.dp, bottom = 0.dp),
            horizontalArrangement = Arrangement.Absolute.Right,
            verticalAlignment = Alignment.Top
        ) {
            InvoicePaper()

        }
    }


    /**
     * The paper is a fixed 420 by 500 dp card, so content taller than that is clipped rather than
     * scrolled.
     */
    @Composable
    fun InvoicePaper() {
        // Modifier order matters here: the white background covers the full 420 by 500 dp, the 20
        // dp padding is applied before the border, so the gray frame sits 20 dp inside the white
        // edge.
        Box(
            modifier = Modifier
                .background(Color.White)
                .width(420.dp)
                .height(500.dp)
                .padding(20.dp)
                .border(
                    width = 1.dp,
                    color = Color.Gray
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // This second 20 dp padding pushes the text 20 dp in from the gray frame.
            Column(
                modifier = Modifier.padding(20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.invoice_invoice),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 6.dp),
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center
                )
                // Each detail row puts a bold label with a trailing colon and a 10 dp gap before
                // the plain value.
                Row(
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = stringResource(R.string.invoice_guest) + ":",
                        modifier = Modifier.padding(end = 10.dp),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = "Mr. Doe (Room 224)",
                        fontSize = 14.sp,
                    )
                }
                Row(
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = stringResource(R.string.invoice_entrance_date) + ":",
                        modifier = Modifier.padding(end = 10.dp),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = "2024/12/02",
                        fontSize = 14.sp,
                    )
                }
                Row(
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = stringResource(R.string.invoice_exit_date) + ":",
                        modifier = Modifier.padding(end = 10.dp),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = "2024/12/05",
                        fontSize = 14.sp,
                    )
                }
                Spacer(
                    modifier = Modifier.height(10.dp)
                )
                // The header row uses the same 0.7 and 0.3 weights as InvoiceItem, so item names
                // and prices line up under their headings.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(34.dp)
                        .background(Color.LightGray),
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.invoice_item),
                        modifier = Modifier
                            .weight(0.7f)
                            .padding(6.dp),
                        fontWeight = FontWeight.Bold
                    )
                    // The price heading joins the unit resource in parentheses, for example "Price
                    // (unit)" where unit is whatever that resource holds.
                    Text(
                        text = stringResource(R.string.invoice_price) + " (" + stringResource(R.string.invoice_price_unit) + ")",
                        modifier = Modifier
                            .weight(0.3f)
                            .padding(6.dp),
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.End
                    )
                }
                // A 1 dp tall Spacer with a 1 dp border draws as a solid gray rule across the full
                // width.
                Spacer(
                    modifier = Modifier
                        .height(1.dp)
                        .border(width = 1.dp, color = Color.Gray)
                        .fillMaxWidth()
                )
                // Each call adds a row and its trailing rule; adding a charge means adding another
                // call here.
                InvoiceItem(
                    item = "Accommodation Fee", price = 25000000
                )
                InvoiceItem(
                    item = "Laundry", price = 3000000
                )
                // The total row has no rule under it, so it closes the table.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(34.dp),
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = stringResource(R.string.invoice_total_price) + ":",
                        modifier = Modifier
                            .weight(0.7f)
                            .padding(6.dp),
                        fontWeight = FontWeight.Black,
                    )
                    // This text is written as a literal, so it changes only when the string itself
                    // is edited.
                    Text(
                        text = "28,000,000",
                        modifier = Modifier
                            .weight(0.3f)
                            .padding(6.dp),
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.End
                    )
                }
            }
        }
    }

    @Composable
    fun InvoiceItem(item: String, price: Number) {
        // Price with comma grouping, always using US symbols
        val symbols = DecimalFormatSymbols(Locale.US)
        // With the pattern "#,###" and no fraction digits, 25000000 becomes "25,000,000" and
        // 3000000 becomes "3,000,000". Any fractional part is rounded away by DecimalFormat's
        // default half-even mode, so 2.5 shows as "2".
        val formattedPrice = DecimalFormat("#,###", symbols).format(price.toDouble())

        // The 0.7 and 0.3 weights split the row's width after padding, giving the name 70 percent
        // and the price 30 percent.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(34.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = item,
                modifier = Modifier
                    .weight(0.7f)
                    .padding(6.dp)
            )
            // End alignment keeps the digits flush with the header's price column.
            Text(
                text = formattedPrice,
                modifier = Modifier
                    .weight(0.3f)
                    .padding(6.dp),
                textAlign = TextAlign.End
            )
        }

        // Each item emits its own divider, so every row in the table is followed by a gray rule.
        Spacer(
            modifier = Modifier
                .height(1.dp)
                .border(width = 1.dp, color = Color.Gray)
                .fillMaxWidth()
        )
    }
}
