/*
 * Lays out the playlist dialog's form: a read-only type field with a picker button, a title field,
 * and the address, username and password fields drawn by playlistDialogContent. Every value is
 * kept in a MutableState holder passed in by the caller, so edits made here are read from those
 * same holders. The picker button only sets showSelectType, so the caller must watch that flag to
 * show the picker. After the first composition, a one-time effect hands the same holders to
 * playlistDialogSetup, along with the id reference, the type list, normal and the picker button's
 * focus requester.
 */
package ir.calrato.omidiptv.feature.iptv.view.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import ir.calrato.omidiptv.data.iptv.models.IptvM3uPlaylist
import ir.calrato.omidiptv.feature.general.SelectScreenItem
import ir.calrato.omidiptv.feature.general.view.components.DirectionKeyHandler

import kotlin.jvm.internal.Ref

/**
 * The state holders are owned by the caller and only read or written here. id is a Ref.LongRef, so
 * the callee can change a value the caller also reads.
 */
internal class PlaylistDialogForm(
    private val selectedTypeItem: MutableState<SelectScreenItem?>,
    private val showSelectType: MutableState<Boolean>,
    private val title: MutableState<String>,
    private val address: MutableState<String>,
    private val username: MutableState<String>,
    private val password: MutableState<String>,
    private val isEditDialog: Boolean,
    private val playlistToEdit: IptvM3uPlaylist?,
    private val id: Ref.LongRef,
    private val typeItems: List<SelectScreenItem>,
    private val normal: SelectScreenItem
) {
    @Composable
    operator fun invoke() {
        val focusManager = LocalFocusManager.current
        // remember keeps the same FocusRequester across recompositions, so the one given to setup
        // stays bound to the picker button.
        val firstButtonFocus = remember { FocusRequester() }

        /*Select Type  (Single select with a picker) */
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Bottom) {
            // The field is disabled and ignores input, so the type can only be changed through the
            // picker. Its text is rebuilt from the selected item's label on each composition and
            // is empty when nothing is selected.
            OutlinedTextField(
                value = TextFieldValue(selectedTypeItem.value?.label.orEmpty()),
                onValueChange = { },
                label = { Text("Type") },
                modifier = Modifier
                    .weight(1f)
                    .onKeyEvent(DirectionKeyHandler(focusManager)),
                enabled = false,
                singleLine = true,
                maxLines = 1,
            )
            // Attaching firstButtonFocus lets playlistDialogSetup, which receives it as
            // typeButtonFocus, move focus to this button.
            OutlinedButton(onClick = { showSelectType.value = true },
                shape = RoundedCornerShape(8.dp), modifier = Modifier
                    .height(58.dp)
                    .focusRequester(firstButtonFocus)
            ) { Text("…") }
        } /*---------------*/

        Spacer(Modifier.height(10.dp))

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {

            /*Title*/
            OutlinedTextField(
                value = title.value,
                onValueChange = { title.value = it },
                label = { Text("Title") },
                singleLine = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .onKeyEvent(DirectionKeyHandler(focusManager)),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                keyboardActions = KeyboardActions(onNext = {
                    focusManager.moveFocus(
                        FocusDirection.Down
                    )
                })
            ) /*-----*/

            // The title above keeps the surrounding layout direction; only the fields below are
            // forced to left-to-right.
            Spacer(Modifier.height(10.dp))

            // The remaining fields are always laid out left-to-right
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                // The same focusManager is passed on, so key and IME navigation in these fields
                // uses the dialog's focus handling.
                playlistDialogContent(focusManager, selectedTypeItem, address, username, password)
            }
        }
        // With Unit as the key, the effect runs once when the form enters composition and does not
        // restart on recomposition. It runs again only if the form leaves composition and comes
        // back.
        LaunchedEffect(Unit) {
            // Setup runs after the first composition, so the fields first show whatever values the
            // holders held before it.
            playlistDialogSetup(
                isEditDialog = isEditDialog,
                playlistToEdit = playlistToEdit,
                id = id,
                selectedTypeItem = selectedTypeItem,
                typeItems = typeItems,
                typeButtonFocus = firstButtonFocus,
                title = title,
                address = address,
                username = username,
                password = password,
                normal = normal
            )
        }
    }
}
