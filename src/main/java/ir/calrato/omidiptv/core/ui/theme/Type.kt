package ir.calrato.omidiptv.core.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import ir.calrato.omidiptv.core.ui.R

/**
 * Vazirmatn covers both Persian and Latin text, so one family serves every language the app
 * offers. Each weight maps to its own font file.
 */
val Vazirmatn = FontFamily(
    Font(R.font.vazirmatn_thin, FontWeight.Thin),
    Font(R.font.vazirmatn_light, FontWeight.Light),
    Font(R.font.vazirmatn_regular, FontWeight.Normal),
    Font(R.font.vazirmatn_medium, FontWeight.Medium),
    Font(R.font.vazirmatn_bold, FontWeight.Bold),
    Font(R.font.vazirmatn_black, FontWeight.Black),
)

private fun TextStyle.vazirmatn() = copy(fontFamily = Vazirmatn)

/**
 * Material 3's default type scale with every style set in Vazirmatn, shared by the app theme and
 * the VOD theme.
 */
val VazirmatnTypography = Typography().run {
    Typography(
        displayLarge = displayLarge.vazirmatn(),
        displayMedium = displayMedium.vazirmatn(),
        displaySmall = displaySmall.vazirmatn(),
        headlineLarge = headlineLarge.vazirmatn(),
        headlineMedium = headlineMedium.vazirmatn(),
        headlineSmall = headlineSmall.vazirmatn(),
        titleLarge = titleLarge.vazirmatn(),
        titleMedium = titleMedium.vazirmatn(),
        titleSmall = titleSmall.vazirmatn(),
        bodyLarge = bodyLarge.vazirmatn(),
        bodyMedium = bodyMedium.vazirmatn(),
        bodySmall = bodySmall.vazirmatn(),
        labelLarge = labelLarge.vazirmatn(),
        labelMedium = labelMedium.vazirmatn(),
        labelSmall = labelSmall.vazirmatn(),
    )
}
