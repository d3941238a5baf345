package ir.calrato.omidiptv.core.ui.vod_theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import ir.calrato.omidiptv.core.ui.theme.VazirmatnTypography

// The VOD pages show posters and backdrops, so their background is near black and the accent is
// a warm amber that stands apart from the artwork. White text, as on the other screens.
private val OmidiptvVodColorScheme = darkColorScheme(
    primary = Color(0xFFFFB74D),
    onPrimary = Color(0xFF2B1700),
    primaryContainer = Color(0xFF6B3F00),
    onPrimaryContainer = Color.White,
    secondary = Color(0xFFE0C4A0),
    background = Color(0xFF0A0A0A),
    onBackground = Color.White,
    surface = Color(0xFF0A0A0A),
    onSurface = Color.White,
    surfaceVariant = Color(0xFF2A2623),
    onSurfaceVariant = Color(0xFFD0C5BA),
    surfaceBright = Color(0xFF36322E),
    surfaceContainerHigh = Color(0xFF1F1C1A),
    inverseSurface = Color(0xFFEDE0D4),
    inverseOnSurface = Color(0xFF0A0A0A),
)

/**
 * The theme of the VOD pages: the dark scheme above and the app's Vazirmatn type scale.
 */
@Composable
fun OmidiptvVodTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = OmidiptvVodColorScheme,
        typography = VazirmatnTypography,
        content = content
    )
}
