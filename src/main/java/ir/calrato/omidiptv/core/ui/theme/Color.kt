package ir.calrato.omidiptv.core.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The app's brand blue. Screens use it both as a full-screen background under white text and as
 * a text colour on white, so it is dark enough for either.
 */
val primaryColor = Color(0xFF1565C0)
