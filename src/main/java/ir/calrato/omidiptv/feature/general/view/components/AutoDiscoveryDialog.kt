/*
 * Shows a dialog that hosts the auto-discovery flow and draws a vertical progress indicator of
 * numbered steps. AutoDiscoveryDialog creates a view model once, then passes it, the dialog's
 * focus manager and both callbacks to AutoDiscoveryDialogContent, and invokes the composable that
 * call returns straight away. Stepper turns each title into a 1-based step, derives that step's
 * state by comparing it with currentStep, and puts a StepperLine between neighbouring items.
 * StepperItem animates its colours whenever its state changes.
 */
package ir.calrato.omidiptv.feature.general.view.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.tv.material3.Text as TvText

@Composable
fun AutoDiscoveryDialog(onSelect: (String, Int, String) -> Unit, onDismiss: () -> Unit) {

    val context = LocalContext.current
    // remember has no keys, so the same view model survives recompositions and is built only with
    // the first context seen.
    val viewModel = remember { AutoDiscoveryViewModel(context) }

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // The focus manager is read inside the Dialog content, so it comes from the dialog's own
        // composition rather than the screen behind it.
        val manager = LocalFocusManager.current
        Surface(
            modifier = Modifier.fillMaxSize(0.9f)
        ) {
            AutoDiscoveryDialogContent(viewModel, manager, onSelect, onDismiss)()
        }
    }
}

@Composable
fun Stepper(
    items: List<String>,
    currentStep: Int
) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        for (index in items.indices) {
            // Steps are 1-based. With three items and currentStep 2, step 1 is Passed, step 2 is
            // Current and step 3 is Next. A currentStep of 0 marks every item Next, and one above
            // the item count marks every item Passed.
            val step = index + 1
            StepperItem(
                step = step,
                title = items[index],
                state = when {
                    currentStep == step -> StepState.Current
                    currentStep > step -> StepState.Passed
                    else -> StepState.Next
                }
            )
            // Connectors go only between items, so n items get n-1 lines and an empty list draws
            // nothing.
            if (index < items.size - 1) {
                StepperLine()
            }
        }
    }
}

@Composable
fun StepperItem(
    step: Int,
    title: String,
    state: StepState = StepState.Next
) {
    val gray = Color(0xFF7E7E7E)
    // Each colour animates from its previous value to the new target when state changes, so a step
    // fades between looks rather than switching instantly.
    val backgroundColor by animateColorAsState(
        when (state) {
            StepState.Next -> Color.Transparent
            StepState.Current -> Color.White
            StepState.Passed -> gray
        }
    )

    val borderColor by animateColorAsState(
        when (state) {
            StepState.Next, StepState.Passed -> gray
            StepState.Current -> Color.White
        }
    )

    val contentColor by animateColorAsState(
        when (state) {
            StepState.Next -> gray
            // Color.Unspecified leaves the check icon untinted.
            StepState.Current, StepState.Passed -> Color.Unspecified
        }
    )

    val textColor by animateColorAsState(
        when (state) {
            StepState.Next, StepState.Passed -> gray
            StepState.Current -> Color.White
        }
    )

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Column(
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .border(2.dp, borderColor, CircleShape)
                .background(backgroundColor),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A passed step shows a check mark in place of its number.
            if (state == StepState.Passed)
                Icon(
                    imageVector = Icons.Rounded.Check,
                    contentDescription = "",
                    tint = contentColor
                )
            else TvText(
                text = step.toString(),
                color = contentColor,
                fontSize = 20.sp,
                fontWeight = FontWeight.Black
            )
        }
        Spacer(Modifier.width(8.dp))
        TvText(
            text = title,
            color = textColor,
            fontWeight = if (state == StepState.Current) FontWeight.Black else FontWeight.Normal
        )
    }
}

@Composable
fun StepperLine() {
    Column(
        modifier = Modifier
            .padding(start = 18.dp, top = 4.dp, bottom = 4.dp)
            .height(30.dp)
            .width(2.dp)
            .background(Color(0xFF7E7E7E)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {}
}
