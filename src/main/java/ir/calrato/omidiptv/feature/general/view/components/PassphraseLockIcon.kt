/*
 * Shows an open lock while isValidManagerPassphrase is true and a closed lock otherwise. The state
 * is read during composition, so the icon recomposes whenever the flag changes. As a RowScope
 * extension, it can only be invoked inside a Row.
 */
package ir.calrato.omidiptv.feature.general.view.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.LockOpen
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class PassphraseLockIcon(
    private val isValidManagerPassphrase: MutableState<Boolean>
) {
    @Composable
    operator fun RowScope.invoke() {
        Icon(
            if (isValidManagerPassphrase.value)
                Icons.Rounded.LockOpen else
                Icons.Rounded.Lock,
            ""
        )
    }
}
