package ir.calrato.omidiptv.core.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// A TV screen is watched in a dim room and the screens draw white text, so the scheme is dark
// whatever the system setting.
private val OmidiptvColorScheme = darkColorScheme(
    primary = Color(0xFF53ABFB),
    onPrimary = Color(0xFF00213D),
    primaryContainer = primaryColor,
    onPrimaryContainer = Color.White,
    secondary = Color(0xFF9FC9F2),
    background = Color(0xFF0E1116),
    onBackground = Color.White,
    surface = Color(0xFF0E1116),
    onSurface = Color.White,
    surfaceVariant = Color(0xFF2A2F36),
    onSurfaceVariant = Color(0xFFC4C8CE),
    surfaceBright = Color(0xFF353A42),
    surfaceContainerHigh = Color(0xFF20252C),
    inverseSurface = Color(0xFFE3E6EA),
    inverseOnSurface = Color(0xFF0E1116),
)

/**
 * The theme of every screen outside VOD: the dark scheme above and the Vazirmatn type scale.
 */
@Composable
fun OmidiptvTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = OmidiptvColorScheme,
        typography = VazirmatnTypography,
        content = content
    )
}
