// Stand-in for androidx.tv:tv-material (androidx.tv.material3), which no registry serves: only
// the parameters the app passes, with tv-material's default colours taken from the
// Compose material3 colour scheme.
package androidx.tv.material3

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object ListItemDefaults {
    @Composable
    fun colors(
        contentColor: Color = MaterialTheme.colorScheme.onSurface,
    ): ListItemColors {
        val scheme = MaterialTheme.colorScheme
        return ListItemColors(
            containerColor = Color.Transparent,
            contentColor = contentColor,
            focusedContainerColor = scheme.inverseSurface,
            focusedContentColor = scheme.inverseOnSurface,
            selectedContainerColor = scheme.secondaryContainer.copy(alpha = 0.4f),
            selectedContentColor = scheme.onSurface,
        )
    }
}
