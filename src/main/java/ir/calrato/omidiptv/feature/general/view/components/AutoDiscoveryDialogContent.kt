package ir.calrato.omidiptv.feature.general.view.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.rounded.CheckBoxOutlineBlank
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.ListItemDefaults
import androidx.tv.material3.ListItem
import androidx.tv.material3.Text
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import ir.calrato.omidiptv.feature.general.R
import ir.calrato.omidiptv.feature.general.dataholder.AutoDiscoveryMethod

/**
 * Four-step discovery dialog driven by the view model's state: choose a method, set ranges and
 * interfaces, run the search, then pick a result. Focus moves go through the injected
 * focusManager. onSelect receives the chosen host, port and network interface, and onDismiss
 * closes the dialog.
 */
class AutoDiscoveryDialogContent(private val viewModel: AutoDiscoveryViewModel, private val focusManager: FocusManager, private val onSelect: (host: String, port: Int, networkInterface: String) -> Unit, private val onDismiss: () -> Unit) {
    @Composable
    operator fun invoke() {
        // The left half shows the step list and the right half shows the content of the current
        // step. Both columns take equal weight.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 48.dp, vertical = 27.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            content = {
                Text(
                    text = stringResource(R.string.auto_discovery_server_auto_discovery),
                    color = Color.White,
                    fontSize = 28.sp,
                )
                Spacer(modifier = Modifier.height(30.dp))
                Row(
                    modifier = Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                    content = {
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .padding(end = 20.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                            content = {
                                Stepper(
                                    mutableListOf(
                                        stringResource(R.string.auto_discovery_discovery_method),
                                        stringResource(R.string.auto_discovery_ip_ranges),
                                        stringResource(R.string.search),
                                        stringResource(R.string.result),
                                    ), viewModel.step
                                )
                            },
                        )
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .padding(start = 20.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                            content = {
                                when (viewModel.step) {
                                    // Step values run from 1 to 4, in the order of the four labels
                                    // passed above. Any other value draws nothing on this side.
                                    1 -> {
                                        // Each step branch remembers its own requester. When the
                                        // step changes, the branch leaves composition and the
                                        // requester is dropped with it, so a later visit gets a
                                        // fresh one.
                                        val focusReq = remember {
                                            FocusRequester()
                                        }
                                        // This runs after the branch first composes, once the
                                        // requester is attached to the Auto item, so D-pad
                                        // navigation has a starting point.
                                        LaunchedEffect(Unit) {
                                            focusReq.requestFocus()
                                        }
                                        Text(
                                            text = stringResource(R.string.auto_discovery_discovery_method_description),
                                            color = Color.White,
                                        )
                                        Spacer(modifier = Modifier.height(30.dp))
                                        // Only the Auto item gets the requester, so it is the one
                                        // focused when step 1 opens.
                                        ListItem(
                                            selected = false,
                                            onClick = {
                                                viewModel.onAutoDiscoveryMethodClicked()
                                            },
                                            modifier = Modifier.focusRequester(focusReq),
                                            colors = ListItemDefaults.colors(contentColor = Color(100, 100, 100, 255)),
                                            headlineContent = {
                                                Text(
                                                    stringResource(R.string.auto_discovery_method_auto),
                                                    color = Color.White,
                                                    modifier = Modifier.padding(vertical = 8.dp)
                                                )
                                            },
                                        )
                                        ListItem(
                                            selected = false,
                                            onClick = {
                                                viewModel.onManualDiscoveryMethodClicked()
                                            },
                                            colors = ListItemDefaults.colors(contentColor = Color(100, 100, 100, 255)),
                                            headlineContent = {
                                                Text(
                                                    stringResource(R.string.auto_discovery_method_manual),
                                                    color = Color.White,
                                                    modifier = Modifier.padding(vertical = 8.dp)
                                                )
                                            },
                                        )
                                    }

                                    2 -> {
                                        // Keyed on Unit like the other effects, so interfaces are
                                        // reloaded every time step 2 is entered, not on each
                                        // recomposition.
                                        LaunchedEffect(Unit) {
                                            viewModel.loadNetworkInterfaces()
                                        }
                                        when (viewModel.discoveryMethod) {
                                            // The automatic method draws no controls in this step.
                                            AutoDiscoveryMethod.Auto -> {}
                                            AutoDiscoveryMethod.Manual -> {
                                                // This requester belongs to the from-IP field, which
                                                // is focused when the manual form first appears.
                                                val focusReq = remember {
                                                    FocusRequester()
                                                }
                                                LaunchedEffect(Unit) {
                                                    focusReq.requestFocus()
                                                }
                                                // This is read here, outside the left-to-right
                                                // provider that wraps the interface list further
                                                // down, so it holds the dialog's real direction. The
                                                // text fields keep that direction for layout and
                                                // force only their text to run left to right, which
                                                // keeps dotted addresses in order.
                                                val layoutDirection = LocalLayoutDirection.current
                                                Row(
                                                    modifier = Modifier,
                                                    horizontalArrangement = Arrangement.Start,
                                                    verticalAlignment = Alignment.Top,
                                                    content = {
                                                        OutlinedTextField(
                                                            value = viewModel.fromIp,
                                                            onValueChange = {
                                                                viewModel.fromIp = it
                                                            },
                                                            modifier = Modifier
                                                                .weight(1f)
                                                                .onKeyEvent {
                                                                    // The Right arrow moves focus right on key-down and
                                                                    // is consumed; every other key event, releases
                                                                    // included, reaches the field. Unlike the IME Next
                                                                    // action below, it does not follow the layout
                                                                    // direction: in a right-to-left layout the Left
                                                                    // arrow's own handling reaches the to-IP field.
                                                                    if (it.type == KeyEventType.KeyDown && it.key == Key.DirectionRight) {
                                                                        focusManager.moveFocus(FocusDirection.Right)
                                                                    } else {
                                                                        false
                                                                    }
                                                                }
                                                                .focusRequester(focusReq),
                                                            label = {
                                                                Text(stringResource(R.string.auto_discovery_from_ip))
                                                            },
                                                            keyboardOptions = KeyboardOptions(
                                                                imeAction = ImeAction.Next,
                                                                keyboardType = KeyboardType.Number,
                                                            ),
                                                            keyboardActions = KeyboardActions(onNext = {
                                                                if (layoutDirection == LayoutDirection.Ltr) {
                                                                    // In a left-to-right layout the to-IP field sits to
                                                                    // the right of this one in the Row, so Right reaches
                                                                    // it.
                                                                    focusManager.moveFocus(
                                                                        FocusDirection.Right,
                                                                    )
                                                                } else {
                                                                    // A right-to-left layout mirrors the Row and puts
                                                                    // the to-IP field on the left, so moving Right would
                                                                    // skip past it.
                                                                    focusManager.moveFocus(
                                                                        FocusDirection.Left,
                                                                    )
                                                                }
                                                            }),
                                                            singleLine = true,
                                                            textStyle = TextStyle.Default.copy(
                                                                fontSize = 16.sp,
                                                                textDirection = TextDirection.Ltr,
                                                            ),
                                                        )
                                                        Spacer(modifier = Modifier.width(4.dp))
                                                        OutlinedTextField(
                                                            value = viewModel.toIp,
                                                            onValueChange = {
                                                                viewModel.toIp = it
                                                            },
                                                            modifier = Modifier
                                                                .weight(1f)
                                                                // The Down and Up arrows' key-down moves focus down
                                                                // toward the ports field or up, whatever the layout
                                                                // direction; other keys reach the field.
                                                                .onKeyEvent(DirectionKeyHandler(focusManager)),
                                                            label = {
                                                                Text(stringResource(R.string.auto_discovery_to_ip))
                                                            },
                                                            keyboardOptions = KeyboardOptions(
                                                                imeAction = ImeAction.Next,
                                                                keyboardType = KeyboardType.Number,
                                                            ),
                                                            keyboardActions = KeyboardActions(onNext = {
                                                                focusManager.moveFocus(FocusDirection.Down)
                                                            }),
                                                            singleLine = true,
                                                            textStyle = TextStyle.Default.copy(
                                                                fontSize = 16.sp,
                                                                textDirection = TextDirection.Ltr,
                                                            ),
                                                        )
                                                    },
                                                )
                                                Spacer(modifier = Modifier.height(10.dp))
                                                // The keyboard type only chooses the soft keyboard
                                                // layout. Whatever text arrives is stored unfiltered
                                                // in viewModel.ports.
                                                OutlinedTextField(
                                                    value = viewModel.ports,
                                                    onValueChange = {
                                                        viewModel.ports = it
                                                    },
                                                    modifier = Modifier
                                                        .fillMaxWidth()
                                                        // As with the to-IP field, only the arrows' key-down
                                                        // moves focus, down or back up to the range fields.
                                                        .onKeyEvent(DirectionKeyHandler(focusManager)),
                                                    label = {
                                                        Text(stringResource(R.string.auto_discovery_ports))
                                                    },
                                                    keyboardOptions = KeyboardOptions(
                                                        imeAction = ImeAction.Next,
                                                        keyboardType = KeyboardType.Number,
                                                    ),
                                                    keyboardActions = KeyboardActions(onNext = {
                                                        focusManager.moveFocus(FocusDirection.Down)
                                                    }),
                                                    singleLine = true,
                                                    textStyle = TextStyle.Default.copy(
                                                        fontSize = 16.sp,
                                                        textDirection = TextDirection.Ltr,
                                                    ),
                                                )
                                                Spacer(modifier = Modifier.height(10.dp))
                                                Text(
                                                    text = stringResource(R.string.server_address_dialog_network_interface),
                                                    color = Color.White,
                                                    modifier = Modifier.padding(bottom = 4.dp),
                                                )
                                                // This box takes the height left after the fields,
                                                // which keeps the Previous/Next row at the bottom.
                                                // The interface list scrolls inside it.
                                                Column(
                                                    modifier = Modifier
                                                        .weight(1f)
                                                        .border(
                                                            BorderStroke(
                                                                1.dp, Color.LightGray,
                                                            ), RoundedCornerShape(8.dp),
                                                        )
                                                        .clip(RoundedCornerShape(8.dp))
                                                        .padding(
                                                            start = 16.dp, top = 6.dp, end = 16.dp,
                                                        ),
                                                    verticalArrangement = Arrangement.Top,
                                                    horizontalAlignment = Alignment.Start,
                                                    content = {
                                                        if (viewModel.networkInterfaces.count() < 1) {
                                                            // This message appears only when the list is empty.
                                                            // The list Column after it is still composed and
                                                            // simply draws no rows.
                                                            Column(
                                                                modifier = Modifier
                                                                    .weight(1f),
                                                                verticalArrangement = Arrangement
                                                                    .Center, horizontalAlignment = Alignment
                                                                    .CenterHorizontally,
                                                                content = {
                                                                    Text(
                                                                        text = stringResource(R.string.auto_discovery_not_found_any_network_interface),
                                                                        color = Color.White,
                                                                        modifier = Modifier.fillMaxWidth(),
                                                                        textAlign = TextAlign.Center,
                                                                    )
                                                                },
                                                            )
                                                        }
                                                        // Interface addresses are always laid out left to right
                                                        CompositionLocalProvider(
                                                            LocalLayoutDirection provides LayoutDirection
                                                                .Ltr, content = {
                                                                Column(
                                                                    modifier = Modifier
                                                                        .fillMaxWidth()
                                                                        .verticalScroll(
                                                                            rememberScrollState(),
                                                                        ),
                                                                    verticalArrangement = Arrangement.Top,
                                                                    horizontalAlignment = Alignment
                                                                        .Start, content = {
                                                                        viewModel.networkInterfaces.forEach {
                                                                            // The whole row is the click target.
                                                                            // switchNetworkInterface receives the name, which is
                                                                            // the same key used to draw the checkbox state.
                                                                            Row(
                                                                                modifier = Modifier
                                                                                    .fillMaxWidth()
                                                                                    .clickable(onClick = {
                                                                                        viewModel.switchNetworkInterface(
                                                                                            it.name,
                                                                                        )
                                                                                    }),
                                                                                verticalAlignment = Alignment
                                                                                    .CenterVertically,
                                                                                horizontalArrangement = Arrangement
                                                                                    .Start,
                                                                                content = {
                                                                                    Icon(
                                                                                        if (
                                                                                            viewModel.selectedInterfaces.any {
                                                                                                    // Selection is matched by interface name rather than
                                                                                                    // by object identity. A reloaded interface list
                                                                                                    // therefore keeps its checkmarks as long as the
                                                                                                    // names are unchanged.
                                                                                                    selected ->
                                                                                                selected.name == it.name
                                                                                            }
                                                                                        ) Icons.Filled
                                                                                            .CheckBox else Icons.Rounded
                                                                                            .CheckBoxOutlineBlank, contentDescription = "",
                                                                                        tint = Color(
                                                                                            android.graphics.Color.parseColor(
                                                                                                "#adb1b3",
                                                                                            ),
                                                                                        ),
                                                                                        modifier = Modifier
                                                                                            .padding(
                                                                                                vertical = 4.dp,
                                                                                                horizontal = 2.dp,
                                                                                            )
                                                                                            .size(30.dp),
                                                                                    )
                                                                                    Spacer(
                                                                                        modifier = Modifier.width(
                                                                                            8.dp,
                                                                                        ),
                                                                                    )
                                                                                    Column(
                                                                                        modifier = Modifier
                                                                                            .fillMaxWidth(),
                                                                                        verticalArrangement = Arrangement
                                                                                            .Center, horizontalAlignment = Alignment
                                                                                            .CenterHorizontally,
                                                                                        content = {
                                                                                            Row(
                                                                                                modifier = Modifier
                                                                                                    .fillMaxWidth(),
                                                                                                verticalAlignment = Alignment
                                                                                                    .CenterVertically,
                                                                                                horizontalArrangement = Arrangement
                                                                                                    .Start,
                                                                                                content = {
                                                                                                    Text(
                                                                                                        text = it.name,
                                                                                                        color = Color.White,
                                                                                                        fontSize = 16.sp,
                                                                                                        maxLines = 1,
                                                                                                        overflow = TextOverflow
                                                                                                            .Ellipsis,
                                                                                                    )
                                                                                                    Spacer(
                                                                                                        modifier = Modifier.width(
                                                                                                            12.dp,
                                                                                                        ),
                                                                                                    )
                                                                                                    Text(
                                                                                                        text = it.displayName,
                                                                                                        color = Color.White,
                                                                                                        fontSize = 12.sp,
                                                                                                        maxLines = 1,
                                                                                                        overflow = TextOverflow
                                                                                                            .Ellipsis,
                                                                                                    )
                                                                                                },
                                                                                            )
                                                                                            Row(
                                                                                                modifier = Modifier
                                                                                                    .fillMaxWidth()
                                                                                                    .padding(
                                                                                                        top = 4.dp,
                                                                                                    ),
                                                                                                verticalAlignment = Alignment
                                                                                                    .CenterVertically,
                                                                                                horizontalArrangement = Arrangement
                                                                                                    .Start,
                                                                                                content = {
                                                                                                    it
                                                                                                        .addresses
                                                                                                        .filter {
                                                                                                                // Addresses whose formatted text contains '%' are
                                                                                                                // dropped. In IPv6 text form '%' introduces a zone
                                                                                                                // suffix. A null formatted address counts as not
                                                                                                                // containing it, so it is kept and drawn as an empty
                                                                                                                // chip.
                                                                                                                address ->
                                                                                                            !(
                                                                                                                address
                                                                                                                    .formattedAddress
                                                                                                                    ?.contains(
                                                                                                                        "%",
                                                                                                                    )
                                                                                                                    ?: false
                                                                                                            )
                                                                                                        }
                                                                                                        .forEach {
                                                                                                            // Background, content color and border are all gray.
                                                                                                            // The address text sets white itself, so it does not
                                                                                                            // take the gray content color.
                                                                                                            Surface(
                                                                                                                shape = RoundedCornerShape(
                                                                                                                    8.dp,
                                                                                                                ),
                                                                                                                color = Color
                                                                                                                    .Gray,
                                                                                                                contentColor = Color
                                                                                                                    .Gray,
                                                                                                                tonalElevation = 5.dp,
                                                                                                                border = BorderStroke(
                                                                                                                    2.dp,
                                                                                                                    Color.Gray,
                                                                                                                ),
                                                                                                                content = {
                                                                                                                    Text(
                                                                                                                        text = it.formattedAddress
                                                                                                                            ?: "",
                                                                                                                        color = Color.White,
                                                                                                                        fontSize = 8.sp,
                                                                                                                        modifier = Modifier.padding(
                                                                                                                            horizontal = 4.dp,
                                                                                                                            vertical = 2.dp,
                                                                                                                        ),
                                                                                                                    )
                                                                                                                },
                                                                                                            )
                                                                                                            // A spacer follows every chip, including the last
                                                                                                            // one in the row.
                                                                                                            Spacer(
                                                                                                                modifier = Modifier.width(
                                                                                                                    4.dp,
                                                                                                                ),
                                                                                                            )
                                                                                                        }
                                                                                                },
                                                                                            )
                                                                                        },
                                                                                    )
                                                                                },
                                                                            )
                                                                        }
                                                                    },
                                                                )
                                                            },)
                                                    },
                                                )
                                                Spacer(modifier = Modifier.height(10.dp))
                                                // Next is enabled only when at least one interface
                                                // is selected. The range and port fields are not
                                                // checked here and may still be empty.
                                                Row(
                                                    modifier = Modifier,
                                                    horizontalArrangement = Arrangement.Start,
                                                    verticalAlignment = Alignment.Top,
                                                    content = {
                                                        OutlinedButton(onClick = {
                                                            viewModel.onIpRangesStepBackClicked()
                                                        }, content = {
                                                            Text(stringResource(R.string.previous))
                                                        })
                                                        Spacer(modifier = Modifier.weight(1f))
                                                        Button(
                                                            onClick = {
                                                                viewModel.onIpRangesStepNextClicked()
                                                            },
                                                            content = {
                                                                Text(stringResource(R.string.next))
                                                            },
                                                            enabled = viewModel.selectedInterfaces.count() > 0,
                                                        )
                                                    },
                                                )
                                            }
                                        }
                                    }

                                    3 -> {
                                        // Because it is keyed on Unit, the search starts once each
                                        // time step 3 enters composition. Progress updates
                                        // recompose this branch without restarting the search, but
                                        // leaving step 3 and coming back starts a new one.
                                        LaunchedEffect(Unit) {
                                            viewModel.startSearch()
                                        }
                                        // While a cancellation is pending, the fraction is no
                                        // longer shown. An indeterminate bar and a cancelling
                                        // label replace it.
                                        if (!viewModel.cancellingSearch) {
                                            // In the lambda form, searchPercent is read when the
                                            // bar draws. The percentage text below reads the same
                                            // value during composition.
                                            LinearProgressIndicator(
                                                progress = { viewModel.searchPercent },
                                                modifier = Modifier.fillMaxWidth(),
                                            )
                                            Spacer(modifier = Modifier.height(10.dp))
                                            // searchPercent is a fraction from 0 to 1. For
                                            // example, 0.437 times 100 is 43.7, which rounds to 44
                                            // and shows as "44%".
                                            Text(
                                                text = "${Math.round(viewModel.searchPercent * 100)}%",
                                                color = Color.White,
                                            )
                                        } else {
                                            // There is no meaningful fraction while cancelling, so
                                            // the bar runs without a progress value.
                                            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                                            Spacer(modifier = Modifier.height(10.dp))
                                            Text(
                                                text = "${stringResource(R.string.cancelling)} ...",
                                                color = Color.White,
                                            )
                                        }
                                        Spacer(modifier = Modifier.height(10.dp))
                                        Text(
                                            text = stringResource(R.string.logs),
                                            color = Color.White,
                                        )
                                        Spacer(modifier = Modifier.height(6.dp))
                                        Column(
                                            modifier = Modifier
                                                .weight(1f)
                                                .border(
                                                    BorderStroke(
                                                        1.dp,
                                                        Color.DarkGray,
                                                    ),
                                                    RoundedCornerShape(8.dp),
                                                )
                                                .clip(RoundedCornerShape(8.dp))
                                                .padding(horizontal = 16.dp, vertical = 16.dp),
                                            verticalArrangement = Arrangement.Top,
                                            horizontalAlignment = Alignment.Start,
                                            content = {
                                                Text(
                                                    text = viewModel.logs,
                                                    color = Color(0xFF7A7A7A),
                                                    fontSize = 12.sp,
                                                    modifier = Modifier.fillMaxSize(),
                                                )
                                            },
                                        )
                                        Spacer(modifier = Modifier.height(10.dp))
                                        // Both navigation buttons are disabled while
                                        // cancellingSearch is true, so the step cannot be left
                                        // from here until it is cleared.
                                        Row(
                                            modifier = Modifier,
                                            horizontalArrangement = Arrangement.Start,
                                            verticalAlignment = Alignment.Top,
                                            content = {
                                                OutlinedButton(
                                                    onClick = {
                                                        viewModel.onSearchStepBackClicked()
                                                    },
                                                    content = {
                                                        Text(stringResource(R.string.previous))
                                                    },
                                                    enabled = !viewModel.cancellingSearch,
                                                )
                                                Spacer(modifier = Modifier.weight(1f))
                                                OutlinedButton(onClick = {
                                                    viewModel.onSearchStepNextClicked()
                                                }, content = {
                                                    Text(stringResource(R.string.next))
                                                }, enabled = !viewModel.cancellingSearch)
                                            },
                                        )
                                    }

                                    // Each recomposition chooses the branch by whether resolvedIps
                                    // is empty, so the view switches if the list changes while
                                    // this step is shown.
                                    4 -> {
                                        // With no results, Close is the only focusable target, so
                                        // it receives the initial focus.
                                        if (viewModel.resolvedIps.count() == 0) {
                                            val focusReq = remember {
                                                FocusRequester()
                                            }
                                            LaunchedEffect(Unit) {
                                                focusReq.requestFocus()
                                            }
                                            // The weight makes the message fill the remaining
                                            // height and pushes the Close row to the bottom.
                                            Column(
                                                modifier = Modifier
                                                    .weight(1f),
                                                verticalArrangement = Arrangement
                                                    .Center, horizontalAlignment = Alignment.CenterHorizontally,
                                                content = {
                                                    Text(
                                                        text = stringResource(R.string.auto_discovery_not_found_any_server),
                                                        color = Color.White,
                                                        modifier = Modifier.fillMaxWidth(),
                                                        textAlign = TextAlign.Center,
                                                    )
                                                },
                                            )
                                            // The weighted spacer pushes Close to the end of the
                                            // row.
                                            Row(
                                                modifier = Modifier,
                                                horizontalArrangement = Arrangement.Start,
                                                verticalAlignment = Alignment.Top,
                                                content = {
                                                    Spacer(modifier = Modifier.weight(1f))
                                                    OutlinedButton(
                                                        onClick = {
                                                            onDismiss()
                                                        },
                                                        modifier = Modifier.focusRequester(focusReq),
                                                        content = {
                                                            Text(stringResource(R.string.close))
                                                        },
                                                    )
                                                },
                                            )
                                        } else {
                                            // Only the row at index 0 carries this requester, so
                                            // focus starts on the first result.
                                            val focusReq = remember {
                                                FocusRequester()
                                            }
                                            LaunchedEffect(Unit) {
                                                // This repeats the branch check at the moment the
                                                // effect runs. Focus is requested only when a first
                                                // row exists to hold the requester.
                                                if (viewModel.resolvedIps.isNotEmpty()) {
                                                    focusReq.requestFocus()
                                                }
                                            }
                                            LazyColumn(
                                                modifier = Modifier.weight(1f),
                                                content = {
                                                    // A found server is handed on as its address, port
                                                    // and the interface it answered on.
                                                    val itemContent = AutoDiscoveryItemContent(
                                                        viewModel.resolvedIps,
                                                        { item, _, _ -> onSelect(item.ip, item.port, item.networkInterface) },
                                                        onDismiss,
                                                        focusReq,
                                                    )
                                                    items(
                                                        viewModel.resolvedIps.size,
                                                        contentType = AutoDiscoveryItemContentType(viewModel.resolvedIps),
                                                    ) { index ->
                                                        itemContent(this, index)
                                                    }
                                                },
                                            )
                                            // In the results case Close has no requester, so
                                            // initial focus stays on the first result.
                                            Row(
                                                modifier = Modifier,
                                                horizontalArrangement = Arrangement.Start,
                                                verticalAlignment = Alignment.Top,
                                                content = {
                                                    Spacer(modifier = Modifier.weight(1f))
                                                    OutlinedButton(onClick = {
                                                        onDismiss()
                                                    }, content = {
                                                        Text(stringResource(R.string.close))
                                                    },)
                                                },
                                            )
                                        }
                                    }
                                }
                            },)
                    },
                )
            },
        )
    }
}
