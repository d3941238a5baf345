/*
 * Shows a dialog and runs network discovery through OnboardingViewModel while it is on screen. The
 * view model is created once per composition, and a LaunchedEffect hands it the caller's callbacks
 * before it suspends in onLoading. onLoading ends by calling onSuccess with the first resolved
 * destination, or onDismiss if none resolved. The dialog's body is a scrolling column of ten
 * numbered red boxes.
 */
package ir.calrato.omidiptv.feature.general.view.components

import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

@SuppressLint("AutoboxingStateCreation")
@Composable
fun OnboardingDialog(
    onSuccess: (ip: String, port: Int, networkInterface: String) -> Unit = { _, _, _ -> },
    onDismiss: () -> Unit = {},
) {
    val context = LocalContext.current
    // remember has no keys, so one view model, and with it one pair of discovery services, lives
    // for as long as the dialog stays composed.
    val viewModel = remember { OnboardingViewModel(context) }

    // Keyed on Unit, the effect runs once per entry into composition, and its coroutine is
    // cancelled when the dialog leaves.
    LaunchedEffect(Unit) {
        // The callbacks are copied only in this one run, so lambdas passed in on later
        // recompositions never reach the view model.
        viewModel.onDismiss = onDismiss
        viewModel.onSuccess = onSuccess

        viewModel.onLoading()
    }

    // With usePlatformDefaultWidth off, the dialog is not forced to the platform width and the Box
    // sizes itself to its content.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
        content = {
            Box(
                modifier = Modifier
                    .wrapContentSize()
                    .background(
                        color = MaterialTheme.colorScheme.surface,
                        shape = MaterialTheme.shapes.large,
                    ),
            ) {
                // verticalScroll lets the ten padded boxes exceed the screen height and still be
                // reached.
                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .padding(32.dp),
                    verticalArrangement = Arrangement.spacedBy(32.dp),
                ) {
                    // it runs from 0 to 9, so the boxes read "0" through "9".
                    repeat(10) {
                        Box(
                            modifier = Modifier
                                .background(Color.Red)
                                .padding(32.dp)
                        ) {
                            Text(it.toString())

                        }
                    }
                }
            }
        },
    )
}
