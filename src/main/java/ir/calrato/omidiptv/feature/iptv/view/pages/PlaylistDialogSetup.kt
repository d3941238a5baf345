/*
 * Fills the playlist dialog's state holders, copying the playlist's fields in edit mode or
 * selecting the type matching normal otherwise, then requests focus for the type button.
 */
package ir.calrato.omidiptv.feature.iptv.view.pages

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import ir.calrato.omidiptv.data.iptv.models.IptvM3uPlaylist
import ir.calrato.omidiptv.feature.general.SelectScreenItem

import kotlin.jvm.internal.Ref

/**
 * Setup playlist dialog state from input.
 * Handles both edit mode (copying playlist attributes) and add mode (defaults).
 */
fun playlistDialogSetup(
    isEditDialog: Boolean,
    playlistToEdit: IptvM3uPlaylist?,
    id: Ref.LongRef,
    selectedTypeItem: MutableState<SelectScreenItem?>,
    typeItems: List<SelectScreenItem>,
    typeButtonFocus: FocusRequester,
    title: MutableState<String>,
    address: MutableState<String>,
    username: MutableState<String>,
    password: MutableState<String>,
    normal: SelectScreenItem
) {
    if (isEditDialog && playlistToEdit != null) {
        id.element = playlistToEdit.id
        // Each !! throws NullPointerException on a null field, after id is already set.
        title.value = playlistToEdit.title!!
        address.value = playlistToEdit.address!!
        username.value = playlistToEdit.username!!
        password.value = playlistToEdit.password!!
        // find leaves no type selected when no item's id matches the stored type.
        selectedTypeItem.value = typeItems.find { it.id == playlistToEdit.type }
    } else {
        // Unlike find, first throws NoSuchElementException when no item has normal's id.
        selectedTypeItem.value = typeItems.first { it.id == normal.id }
    }
    typeButtonFocus.requestFocus()
}
