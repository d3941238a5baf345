package ir.calrato.omidiptv.feature.general.view.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.LockOpen
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class PassphraseLockIconAlt(
    private val isValidManagerPassphrase: MutableState<Boolean>
) {
    @Composable
    operator fun RowScope.invoke() {
        // Reading the state value here makes the icon recompose to LockOpen or Lock each time the
        // passphrase result changes.
        Icon(
            if (isValidManagerPassphrase.value)
                Icons.Rounded.LockOpen
            else
                Icons.Rounded.Lock,
            ""
        )
    }
}
