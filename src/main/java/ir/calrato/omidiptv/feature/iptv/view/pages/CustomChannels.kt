/*
 * Shows a screen of the user's custom IPTV channels and M3U playlists, and lets them be added and
 * edited through Compose dialogs. onCreate first builds the two repositories and copies their
 * lists into the activity's fields, then sets the content, so Body and the dialogs' submit lambdas
 * can use both. Body keeps the open-dialog flags and the selected channel and playlist as
 * remembered state. The row content helpers receive those state holders, and each dialog is drawn
 * after the lists whenever its flag is true. Each dialog checks its fields, lists every error in a
 * platform AlertDialog, and only on success calls the repository's addOrEdit and then onClose.
 */
package ir.calrato.omidiptv.feature.iptv.view.pages

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.calrato.omidiptv.core.ui.theme.OmidiptvTheme
import ir.calrato.omidiptv.core.ui.theme.primaryColor
import ir.calrato.omidiptv.core.ui.view.components.MyAlertDialog
import ir.calrato.omidiptv.data.iptv.models.IPTVChannel
import ir.calrato.omidiptv.data.iptv.models.IptvM3uPlaylist
import ir.calrato.omidiptv.data.iptv.repository.IptvCustomChannelsRepository
import ir.calrato.omidiptv.data.iptv.repository.IptvM3uPlaylistRepository
import ir.calrato.omidiptv.feature.general.SelectScreenItem
import ir.calrato.omidiptv.feature.general.view.components.SelectScreen
import ir.calrato.omidiptv.feature.iptv.R
import ir.calrato.omidiptv.utility.LocaleHelper
import kotlin.jvm.internal.Ref

/**
 * The activity holds all state for the screen. The composables below are member functions, so they
 * can reach the repositories, getString, and this activity as a Context for the error dialogs.
 */
class CustomChannels : ComponentActivity() {

    /**
     * A snapshot list, so Compose recomposes the channel section when its contents change. The
     * empty list is only a placeholder until loadData puts the repository's list here.
     */
    var customChannels = mutableStateListOf<IPTVChannel>()
    /**
     * Follows the same pattern for playlists: loadData replaces it with the repository's playlists
     * property, which the playlist section reads during composition.
     */
    var playlists = mutableStateListOf<IptvM3uPlaylist>()

    /**
     * Set in loadData before setContent. The dialogs' submit lambdas use these, so they can only
     * run after onCreate has started.
     */
    lateinit var customChannelRepository: IptvCustomChannelsRepository
    lateinit var playlistRepository: IptvM3uPlaylistRepository

    /**
     * loadData has to come before setContent, because the first composition of Body already reads
     * customChannels and playlists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadData()
        enableEdgeToEdge()
        setContent {
            OmidiptvTheme {
                Body()
            }
        }
    }

    /**
     * The Context returned by LocaleHelper's onAttach becomes this activity's base context, so
     * getString and stringResource read resources through it.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase))
    }

    /**
     * Both repositories are built on baseContext, the context set in attachBaseContext.
     */
    private fun loadData() {
        customChannelRepository = IptvCustomChannelsRepository(baseContext)
        // The field now points at the repository's list rather than the empty one created with the
        // field, so later changes to that list are what the screen shows.
        customChannels = customChannelRepository.getCustomChannels()

        playlistRepository = IptvM3uPlaylistRepository(baseContext)
        playlists = playlistRepository.playlists
    }

    /**
     * Lays out a fixed-width column centered on the screen, holding a header row, the playlist
     * list and the channel list. It then composes any open dialogs after that column, so they are
     * drawn over the lists.
     */
    @Composable
    fun Body() {
        // The add dialogs need no selection, so only their flags are kept. The edit dialogs also
        // need the selected item.
        var showAddChannel by remember { mutableStateOf(false) }
        // The row contents take these as state holders, so they are kept as objects too.
        val showEditChannelState = remember { mutableStateOf(false) }
        var showEditChannel by showEditChannelState
        val selectedChannelState = remember { mutableStateOf<IPTVChannel?>(null) }
        var selectedChannel by selectedChannelState
        var showAddPlaylist by remember { mutableStateOf(false) }
        val showEditPlaylistState = remember { mutableStateOf(false) }
        var showEditPlaylist by showEditPlaylistState
        val selectedPlaylistState = remember { mutableStateOf<IptvM3uPlaylist?>(null) }
        var selectedPlaylist by selectedPlaylistState

        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The content column keeps a fixed 600dp width and is centered by the outer
                // column's horizontal alignment.
                Column(
                    modifier = Modifier
                        .width(600.dp)
                        .padding(
                            vertical = 20.dp,
                            horizontal = 0.dp
                        ),
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(id = R.string.iptv_custom_channels),
                            color = Color.White,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // The weighted spacer takes all remaining width in the row, which pushes
                        // both buttons to the end, after the title.
                        Spacer(Modifier.weight(1f))
                        // Only sets the flag; PlaylistDialog is composed further down once the
                        // flag is true.
                        Button(
                            onClick = {
                                showAddPlaylist = true
                            },
                        ) {
                            Text(stringResource(id = R.string.iptv_add_m3u_playlist))
                        }
                        Spacer(modifier = Modifier.width(6.dp))
                        // Opens the channel form in add mode, where the dialog's id stays 0; that
                        // 0 is what addOrEdit receives for a new channel.
                        Button(
                            onClick = {
                                showAddChannel = true
                            },
                        ) {
                            Text(stringResource(id = R.string.add))
                        }
                    }
                    Spacer(modifier = Modifier.height(10.dp))
                    Text(
                        text = stringResource(id = R.string.iptv_m3u_playlists),
                        color = Color.White,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // With no playlists, a centered placeholder text is shown instead of an empty
                    // list.
                    if (playlists.count() > 0) {
                        LazyColumn {
                            // Items are created by index. PlaylistItemContent is given this
                            // activity, the selected-playlist holder and the edit-flag holder, and
                            // its result is called with the item scope and the index.
                            items(playlists.count()) { item ->
                                PlaylistItemContent(this@CustomChannels, selectedPlaylistState, showEditPlaylistState)(this, item)
                            }
                        }
                    }
                    else {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth(),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Read through the activity's getString rather than stringResource.
                            Text(
                                text = getString(R.string.iptv_no_custom_playlist_yet),
                                color = Color.White
                            )
                        }
                    }
                    Text(
                        text = stringResource(id = R.string.iptv_channels),
                        modifier = Modifier.padding(top = 20.dp),
                        color = Color.White,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )

                    // With no channels, the placeholder below replaces the list.
                    if (customChannels.count() > 0) {
                        LazyColumn {
                            // Sorts the shared list in place, ascending by number, before the rows
                            // are emitted, so row index 0 holds the lowest number. For example,
                            // numbers 150000 and 100200 end up as 100200, 150000. A single entry
                            // needs no sorting.
                            if (customChannels.count() > 1) {
                                customChannels.sortBy { it.number }
                            }
                            // Rows receive only an index, so they read the list in its sorted
                            // order.
                            items(customChannels.count()) { item ->
                                CustomChannelItemContent(this@CustomChannels, selectedChannelState, showEditChannelState)(this, item)
                            }
                        }
                    }
                    else {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth(),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = stringResource(id = R.string.iptv_no_custom_channel_yet),
                                color = Color.White
                            )
                        }
                    }
                }
            }
        }

        // Each flag shows its own dialog; nothing here clears one flag when another is set.
        if (showAddChannel) {
            CustomChannelDialog(
                onClose = { showAddChannel = false },
            )
        }
        // selectedChannel must be set before this flag turns true, since it is passed on with !!.
        if (showEditChannel) {
            CustomChannelDialog(
                onClose = { showEditChannel = false },
                isEditDialog = true,
                channel = selectedChannel!!
            )
        }
        if (showAddPlaylist) {
            PlaylistDialog(
                onClose = { showAddPlaylist = false },
            )
        }
        // As with the channel case, selectedPlaylist must be non-null once this edit flag is set.
        if (showEditPlaylist) {
            PlaylistDialog(
                onClose = { showEditPlaylist = false },
                isEditDialog = true,
                playlist = selectedPlaylist!!
            )
        }
    }

    /**
     * Draws one channel as a rounded dark-gray card, with its number and title on the left and
     * round edit and delete buttons on the right. The buttons only hand the channel back through
     * onEdit and onDelete.
     */
    @Composable
    fun CustomChannelItem(
        channel: IPTVChannel,
        onEdit: (IPTVChannel) -> Unit,
        onDelete: (IPTVChannel) -> Unit
    ) {
        // Modifier order matters here. The first padding adds a 4dp gap below the card, outside
        // the clip and background. The last padding insets the content inside the gray area.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 4.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Color.DarkGray)
                .padding(start = 20.dp, end = 20.dp, top = 16.dp, bottom = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // As the only weighted child, this column takes all width left after the button column
            // is measured, so a long title cannot push the buttons out of the row.
            Column(
                modifier = Modifier
                    .weight(0.7f),
                horizontalAlignment = Alignment.Start
            ) {
                // The number sits on a white strip, padded at both sides and at the top.
                Text(
                    text = channel.number.toString(),
                    modifier = Modifier.background(Color.White)
                        .padding(start = 5.dp, end = 5.dp, top = 3.dp),
                    color = primaryColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Black
                )
                Text(
                    text = channel.title.toString(),
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {

                }
            }
            Column(
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    verticalAlignment = Alignment.Top
                ) {
                    // A 40dp circle with zero content padding leaves the whole button area for the
                    // 10sp label.
                    Button(
                        onClick = {
                            onEdit(channel)
                        },
                        modifier = Modifier.size(40.dp),
                        shape = CircleShape,
                        contentPadding = PaddingValues(0.dp),
                    ) {
                        Text(stringResource(id = R.string.edit), fontSize = 10.sp)
                    }
                    Spacer(modifier = Modifier.width(4.dp))
                    Button(
                        onClick = {
                            onDelete(channel)
                        },
                        modifier = Modifier.size(40.dp),
                        shape = CircleShape,
                        contentPadding = PaddingValues(0.dp),
                    ) {
                        Text(stringResource(id = R.string.delete), fontSize = 10.sp)
                    }
                }
            }
        }
    }

    /**
     * Uses the same card layout as CustomChannelItem, but shows only the playlist title and passes
     * the playlist to onEdit and onDelete.
     */
    @Composable
    fun PlaylistItem(
        playlist: IptvM3uPlaylist,
        onEdit: (IptvM3uPlaylist) -> Unit,
        onDelete: (IptvM3uPlaylist) -> Unit
    ) {
        // Same modifier order as the channel card: an outer 4dp bottom gap, then clip and
        // background, then inner padding.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 4.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Color.DarkGray)
                .padding(start = 20.dp, end = 20.dp, top = 16.dp, bottom = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier
                    .weight(0.7f),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = playlist.title,
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                }
            }
            Column(
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    verticalAlignment = Alignment.Top
                ) {
                    Button(
                        onClick = {
                            onEdit(playlist)
                        },
                        modifier = Modifier.size(40.dp),
                        shape = CircleShape,
                        contentPadding = PaddingValues(0.dp),
                    ) {
                        Text(stringResource(id = R.string.edit), fontSize = 10.sp)
                    }
                    Spacer(modifier = Modifier.width(4.dp))
                    Button(
                        onClick = {
                            onDelete(playlist)
                        },
                        modifier = Modifier.size(40.dp),
                        shape = CircleShape,
                        contentPadding = PaddingValues(0.dp),
                    ) {
                        Text(stringResource(id = R.string.delete), fontSize = 10.sp)
                    }
                }
            }
        }
    }

    /**
     * Shows a form with title, URL and number fields, for adding a channel or, when isEditDialog
     * is true and a channel is given, for editing one. Submit validates all three fields and
     * collects every error. It then either saves through addOrEdit and closes, or shows the
     * errors.
     */
    @Composable
    fun CustomChannelDialog(
        onClose: () -> Unit,
        isEditDialog: Boolean = false,
        channel: IPTVChannel? = null,
    ) {

        // A plain local, reset to 0 on every composition; 0 is what an add sends to addOrEdit.
        var id: Long = 0
        var titleText by remember {
            mutableStateOf("")
        }
        // The URL and number fields take their state holders.
        val url = remember {
            mutableStateOf("")
        }
        var urlText by url
        val number = remember {
            mutableStateOf("")
        }
        var numberText by number

        // In edit mode the id is taken from the given channel on every composition, and the fields
        // once, when the dialog first appears, so what the user types is kept. Title and videoUrl
        // must be non-null here.
        if (isEditDialog && channel != null) {
            id = channel.id
            LaunchedEffect(Unit) {
                titleText = channel.title!!
                urlText = channel.videoUrl!!
                numberText = channel.number.toString()
            }
        }

        // The lambda is rebuilt on every composition, so it reads the id and field values of the
        // latest one. Errors are gathered in the order title, URL, number, so one press reports
        // every problem at once.
        val submit: () -> Unit = {
            val errors = arrayListOf<String>()
            if (titleText.isEmpty()) {
                errors.add(getString(
                    R.string.validation_required,
                    getString(R.string.iptv_channel_title)
                ))
            }
            if (urlText.isEmpty()) {
                errors.add(getString(
                    R.string.validation_required,
                    "URL"
                ))
            }
            if (numberText.isEmpty()) {
                errors.add(getString(
                    R.string.validation_required,
                    getString(R.string.iptv_channel_number)
                ))
            }
            else {
                // Custom channel numbers must lie in 100000..199999; digits too many for an Int are
                // out of that range too.
                val number = numberText.toIntOrNull() ?: 0
                // For example, "150000" passes this check, while "99999" and "200000" fail it. So
                // does "abc", which became 0 above.
                if (number < 100000 || number > 199999) {
                    errors.add(getString(
                        R.string.validation_between,
                        getString(R.string.iptv_channel_number),
                        100000,
                        199999
                    ))
                }
                else {
                    // Only a number inside the range is checked for uniqueness, and the dialog's
                    // id is passed along with it (0 when adding).
                    if (customChannelRepository.existsNumber(number, id)) {
                        errors.add(getString(
                            R.string.validation_unique,
                            getString(R.string.iptv_channel_number)
                        ))
                    }
                }
            }
            if (errors.count() < 1) {
                // toInt cannot fail here, because the same text already parsed to a number inside
                // the range.
                customChannelRepository.addOrEdit(id, numberText.toInt(), titleText, urlText)
                onClose()
            }
            else {
                // All messages go into one platform AlertDialog, one per line. Its OK button has
                // an empty listener, so pressing it only closes the message and leaves the form
                // open with its values.
                val errorsText = errors.joinToString("\r\n")
                val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.error))
                builder.setMessage(errorsText)
                builder.setPositiveButton(getString(R.string.ok)) {
                    _,_ ->

                }
                builder.create().show()
            }
        }

        // No action is given for a dismiss request, so onClose runs only from the cancel button or
        // after a successful submit.
        MyAlertDialog(
            onDismissRequest = {},
            title = { CustomChannelDialogTitle(isEditDialog)() },
            text = {
                val focusManager = LocalFocusManager.current
                Column {
                    OutlinedTextField(
                        value = titleText,
                        onValueChange = {
                            titleText = it
                        }
                    )
                    // The URL and number fields get the focus manager and their state holders,
                    // while the title field is edited inline above.
                    CustomChannelUrlField(focusManager, url)()
                    CustomChannelNumberField(focusManager, number)()
                }
            },
            confirmButton = {
                Button(onClick = submit) {
                    // The label depends on isEditDialog, but the button runs the same submit in
                    // both modes.
                    AddOrEditButtonLabel(isEditDialog)(this)
                }
            },
            dismissButton = {
                Button(onClick = onClose) {
                    Text(stringResource(id = R.string.cancel))
                }
            }
        )
    }

    /**
     * Shows the add or edit form for an M3U playlist, with a type picker that offers the normal
     * type and the device type. PlaylistDialogForm draws the fields and receives every state
     * holder, the id ref and the type list. Submit validates, then either saves through addOrEdit
     * and closes, or shows the errors.
     */
    @Composable
    fun PlaylistDialog(
        onClose: () -> Unit,
        isEditDialog: Boolean = false,
        playlist: IptvM3uPlaylist? = null,
    ) {

        // Stays 0 when adding; the form's effect sets it to the edited playlist's id. Remembered,
        // so a recomposition (such as after picking a type) does not turn an edit into an add.
        val id = remember { Ref.LongRef() }
        // The form takes its state holders, so each is kept as an object beside its delegate.
        val title = remember {
            mutableStateOf("")
        }
        var titleText by title
        val address = remember {
            mutableStateOf("")
        }
        var addressText by address
        val username = remember {
            mutableStateOf("")
        }
        var usernameText by username
        val password = remember {
            mutableStateOf("")
        }
        var passwordText by password
        val showTypeSelectorState = remember {
            mutableStateOf(false)
        }
        var showTypeSelector by showTypeSelectorState

        val selectedTypeState = remember {
            mutableStateOf<SelectScreenItem?>(null)
        }
        var selectedType by selectedTypeState

        // The list object is remembered, but it is cleared and refilled on each composition.
        // SelectScreen therefore always gets the same instance, holding exactly these two entries.
        val types = remember { mutableListOf<SelectScreenItem>() }
        // A new normalType is built on every composition; it serves as the default type and is
        // also handed to the form.
        val normalType = SelectScreenItem("normal", "Normal m3u(8) Playlist")
        types.clear()
        types.add(normalType)
        types.add(SelectScreenItem("lemco-device", "Lemco Device"))

        // Title and address are always required. For example, a device type with title and address
        // filled but an empty password yields exactly one error.
        val submit: () -> Unit = {
            val errors = arrayListOf<String>()
            if (titleText.isEmpty()) {
                errors.add(getString(
                    R.string.validation_required,
                    getString(R.string.iptv_channel_title)
                ))
            }
            if (addressText.isEmpty()) {
                errors.add(getString(
                    R.string.validation_required,
                    getString(R.string.iptv_address_or_ip)
                ))
            }
            // Device playlists also need login credentials
            if (selectedType?.id == "lemco-device" && usernameText.isEmpty()) {
                errors.add(getString(
                    R.string.validation_required,
                    getString(R.string.username)
                ))
            }
            if (selectedType?.id == "lemco-device" && passwordText.isEmpty()) {
                errors.add(getString(
                    R.string.validation_required,
                    getString(R.string.password)
                ))
            }
            if (errors.count() < 1) {
                // The !! relies on selectedType having been defaulted in the dialog's text slot
                // before a button is pressed. Username and password are passed whatever the type.
                playlistRepository.addOrEdit(id.element, selectedType?.id!!, titleText, addressText, usernameText, passwordText)
                onClose()
            }
            else {
                // Errors are shown the same way as in the channel dialog: one message per line,
                // and OK only closes the message.
                val errorsText = errors.joinToString("\r\n")
                val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.error))
                builder.setMessage(errorsText)
                builder.setPositiveButton(getString(R.string.ok)) {
                        _,_ ->

                }
                builder.create().show()
            }
        }

        // The title slot is left empty for this dialog.
        MyAlertDialog(
            onDismissRequest = {},
            title = {},
            text = {
                // Start with the plain playlist type until another one is picked
                if (selectedType == null) {
                    selectedType = normalType
                }
                Column {
                    // The form receives the holders rather than plain values, so it can both show
                    // and change them. It also receives the id ref, so it can fill in the edited
                    // playlist's id.
                    PlaylistDialogForm(
                        selectedTypeState, showTypeSelectorState, title, address, username, password,
                        isEditDialog, playlist, id, types, normalType
                    )()
                }
            },
            confirmButton = {
                Button(onClick = submit) {
                    AddOrEditButtonLabel(isEditDialog)(this)
                }
            },
            dismissButton = { PlaylistDialogCloseButton(onClose)() }
        )

        // The picker is composed after the dialog and driven by showTypeSelectorState, which the
        // form also receives.
        if (showTypeSelector) {
            // The !! relies on selectedType having been defaulted to normalType in the dialog's
            // text slot. Choosing an item stores it and closes the picker; dismissing closes the
            // picker and leaves the type unchanged.
            SelectScreen(
                title = getString(R.string.iptv_choose_type_of_playlist),
                items = types,
                selectedItem = selectedType!!,
                onSelectItem = {
                    selectedType = it
                    showTypeSelector = false
                },
                onDismiss = {
                    showTypeSelector = false
                }
            )
        }
    }
}
