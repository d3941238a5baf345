/*
 * Hosts a TV settings screen built with Compose, with a title on the left and a scrolling list of
 * setting rows on the right. Each select or text row keeps its own flag that opens a full-screen
 * dialog for editing, and reports the new value through the callback it was given. A single
 * remembered state object feeds the body content, the initial load and the manager passphrase
 * dialog. Gated actions store a callback in credentialsDialogCallback before raising the dialog
 * flag. The passphrase is then checked on a background coroutine.
 */
package ir.calrato.omidiptv.iptv.tv.view.pages

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.tv.material3.ListItem
import androidx.tv.material3.ListItemDefaults
import ir.calrato.omidiptv.core.ui.theme.OmidiptvTheme
import ir.calrato.omidiptv.feature.general.SelectScreenItem
import ir.calrato.omidiptv.feature.general.view.components.PassphraseDialog
import ir.calrato.omidiptv.feature.general.view.components.SelectScreenContent
import ir.calrato.omidiptv.iptv.tv.R
import ir.calrato.omidiptv.utility.LocaleHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class IptvSettingsActivity : ComponentActivity() {
    /**
     * Starts as a no-op, so invoking it before any gated item assigns it has no effect. It holds
     * only the latest assignment, so two pending requests cannot both be answered.
     */
    var credentialsDialogCallback: (Boolean) -> Unit = {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // The composable is wrapped in the app theme here, so it renders with the theme's colors
        // and typography.
        setContent {
            OmidiptvTheme {
                OnCreateContent()
            }
        }

    }

    override fun attachBaseContext(newBase: Context) {
        // The context returned by LocaleHelper becomes the activity's base context, so resources
        // and strings resolved later are looked up through it rather than through newBase
        // directly.
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase))
    }

    @Composable
    fun Body() {
        // One state for the whole screen, so the items, the screens they open and the passphrase
        // dialog read and write the same values.
        val state = remember { IptvSettingsState(this) }
        // Keyed on Unit, the load runs once when Body first enters composition and is not repeated
        // on recomposition. It would run again only if Body left composition and came back. Its
        // state arguments are filled in place, so the UI reads them once they change.
        LaunchedEffect(Unit) {
            loadIptvSettings(
                state.prefs,
                this@IptvSettingsActivity,
                state.networkInterfaces,
                state.language,
                state.serverAddress,
                state.boundNetworkInterface,
                state.boundNetworkInterfaceAvailable
            )
        }
        OmidiptvTheme {
            Surface(modifier = Modifier.fillMaxSize()) {
                SettingsScreen(stringResource(R.string.settings_settings)) {
                    IptvSettingsBodyContent(
                        activity = this,
                        languages = state.languages,
                        prefs = state.prefs,
                        language = state.language,
                        managerPassphraseService = state.managerPassphraseService,
                        networkInterfaces = state.networkInterfaces,
                        serverAddress = state.serverAddress,
                        showServerAddressScreen = state.showServerAddressScreen,
                        showPassphraseDialog = state.showPassphraseDialog,
                        boundNetworkInterface = state.boundNetworkInterface,
                        boundNetworkInterfaceAvailable = state.boundNetworkInterfaceAvailable,
                        showNetworkInterfaceScreen = state.showNetworkInterfaceScreen,
                    )
                }
                // The gated items set credentialsDialogCallback before raising this flag, and
                // verifyManagerPassphrase hands the check's result to that callback.
                if (state.showPassphraseDialog.value) {
                    // The first lambda only hides the dialog. The second handles a submitted
                    // passphrase.
                    PassphraseDialog(
                        this,
                        stringResource(R.string.settings_manager_passphrase),
                        stringResource(R.string.settings_manager_passphrase_unlock_description),
                        { state.showPassphraseDialog.value = false },
                        { passphrase: String ->
                            state.isWaitingCredentialsDialog.value = true
                            // The waiting flag is raised first, so the dialog can show its busy
                            // state at once. The check itself runs on the IO dispatcher, so this
                            // submit lambda returns without blocking the UI thread.
                            CoroutineScope(Dispatchers.IO).launch {
                                verifyManagerPassphrase(
                                    this@IptvSettingsActivity,
                                    state.managerPassphraseService,
                                    passphrase,
                                    state.showPassphraseDialog,
                                    state.isWaitingCredentialsDialog
                                )
                            }
                        },
                        state.isWaitingCredentialsDialog.value,
                    )
                }
            }
        }
    }

    /**
     * Weights split the width left after the 128dp side padding, giving the title 1/1.6 (62.5%)
     * and the list 0.6/1.6 (37.5%). Only the right column scrolls, so a long list never moves the
     * title.
     */
    @Composable
    fun SettingsScreen(title: String = "Title", content: @Composable () -> Unit) {
        // Title on the left, scrollable settings list on the right
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 128.dp, vertical = 64.dp)
        ) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 20.dp)
            ) {
                Text(
                    text = title,
                    color = Color.White,
                    fontSize = 32.sp,
                    lineHeight = 36.sp
                )
            }
            val scrollState = rememberScrollState()
            // The scroll state is remembered, so the list keeps its position across
            // recompositions.
            Column(
                modifier = Modifier
                    .weight(0.6f)
                    .padding(start = 20.dp)
                    .verticalScroll(scrollState)
            ) {
                content()
            }
        }
    }

    /**
     * Returns nothing. The chosen key goes to onValueChange, and dismissal is left to the caller's
     * flag through onDismiss.
     */
    @Composable
    fun SelectSettingScreen(
        title: String = "Title",
        onDismiss: () -> Unit = {},
        items: Map<String, String>,
        value: String?,
        onValueChange: (String) -> Unit
    ) {
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(
                usePlatformDefaultWidth = false // Use the full screen width
            )
        ) {
            Surface(modifier = Modifier.fillMaxSize()) {
                // The map's keys are the stored values and its values the labels shown. A choice
                // is reported by its key, then the screen closes.
                val selectItems = items.map { SelectScreenItem(it.key, it.value) }
                // When value is null or matches no key, selectedItem is null and no entry is
                // marked. On selection, the new value is reported before the dialog is closed.
                SelectScreenContent(
                    items = selectItems,
                    selectedItem = selectItems.firstOrNull { it.id == value },
                    onSelect = {
                        onValueChange(it.id)
                        onDismiss()
                    },
                    title = title
                )
            }
        }
    }
    /**
     * Works like SelectSettingScreen, but editing is delegated to TextInputSettingsContent, which
     * is given onDismiss so it can close the dialog itself.
     */
    @Composable
    fun TextInputSettingScreen(
        title: String = "",
        onDismiss: () -> Unit = {},
        value: String?,
        onValueChange: (String) -> Unit
    ) {
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(
                usePlatformDefaultWidth = false // Use the full screen width
            )
        ) {
            Surface(modifier = Modifier.fillMaxSize()) {
                TextInputSettingsContent(title, value, onValueChange, onDismiss)
            }
        }
    }


    /**
     * Emits its header, spacers and content straight into the caller's layout, which here is the
     * scrolling Column, rather than into its own container. The gaps are 4dp under the header and
     * 10dp after the group.
     */
    @Composable
    fun SettingGroup(title: String = "Group Title", content: @Composable () -> Unit) {
        Text(
            text = title,
            color = Color(0xFF53ABFB),
            fontSize = 14.sp
        )
        Spacer(modifier = Modifier.height(4.dp))
        content()
        Spacer(modifier = Modifier.height(10.dp))
    }

    @Composable
    fun SettingItem(
        title: String = "Title",
        icon: ImageVector? = null,
        value: String? = null,
        selected: Boolean = false,
        onClick: () -> Unit = {}
    ) {
        // A null value or icon leaves that slot null, so the row drops its second line or its
        // leading icon instead of drawing an empty one.
        ListItem(
            colors = ListItemDefaults.colors(
                contentColor = Color(100,100,100,255)
            ),
            selected = selected,
            onClick = onClick,
            headlineContent = { Text(text = title) },
            supportingContent = value?.let { { Text(text = it) } },
            leadingContent = icon?.let { { Icon(imageVector = it, contentDescription = null) } }
        )
    }

    @Composable
    fun SelectSettingItem(
        title: String = "Title",
        icon: ImageVector? = null,
        items: Map<String, String> = emptyMap(),
        value: String? = null,
        onValueChange: (String) -> Unit = {}
    ) {
        // Each row remembers its own flag, so opening one row's dialog leaves the others closed.
        var showDialog by remember { mutableStateOf(false) }

        SettingItem(
            title = title,
            icon = icon,
            value = if (value != null && items[value] != null) items[value] else "Not Set",
            onClick = { showDialog = true }
        )

        if (showDialog) {
            val settings = stringResource(id = R.string.settings_settings)
            // Built only while the dialog is open. With the settings string "Settings" and the
            // title "Language", the dialog title reads "Settings > Language".
            val titleWithSubTitle = "$settings > $title"

            SelectSettingScreen(
                title = titleWithSubTitle,
                onDismiss = { showDialog = false },
                items = items,
                value = value,
                onValueChange = onValueChange
            )
        }
    }

    @Composable
    fun TextSettingItem(
        title: String = "Title",
        icon: ImageVector? = null,
        value: String? = null,
        onValueChange: (String) -> Unit = {}
    ) {
        // Unlike SelectSettingItem, the raw value is shown as is. A null value therefore leaves
        // the row without a second line instead of showing "Not Set".
        var showDialog by remember { mutableStateOf(false) }

        SettingItem(
            title = title,
            icon = icon,
            value = value,
            onClick = { showDialog = true }
        )

        if (showDialog) {
            val settings = stringResource(id = R.string.settings_settings)
            val titleWithSubTitle = "$settings > $title"
            // The dialog receives the current value so editing starts from it. The change reaches
            // the caller only through onValueChange.
            TextInputSettingScreen(
                title = titleWithSubTitle,
                onDismiss = { showDialog = false },
                value = value,
                onValueChange = onValueChange
            )
        }
    }






}
