/*
 * Checks a manager passphrase through the service, then switches to the main thread to update the
 * dialog flags and report the outcome to the callback stored on the activity. Each path, whether
 * success, a wrong passphrase or a thrown exception, clears the waiting flag and invokes the
 * callback once.
 */
package ir.calrato.omidiptv.iptv.tv.view.pages

import android.widget.Toast
import androidx.compose.runtime.MutableState
import ir.calrato.omidiptv.data.iptv.services.ManagerPassphraseService
import ir.calrato.omidiptv.iptv.tv.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Checks the manager passphrase and reports the result to the activity's credentials callback on the main thread.
 */
internal suspend fun verifyManagerPassphrase(
    activity: IptvSettingsActivity,
    managerPassphraseService: ManagerPassphraseService,
    passphrase: String,
    showPassphraseDialog: MutableState<Boolean>,
    isWaitingCredentialsDialog: MutableState<Boolean>
) {
    try {
        // This runs in the caller's coroutine context, and any exception from the check lands in
        // the catch below.
        val adminVerified = managerPassphraseService.checkManagerPassphrase(passphrase)
        withContext(Dispatchers.Main) {
            if (adminVerified) {
                // Only success hides the dialog. A wrong passphrase leaves the flag as it is, so
                // the dialog can stay up for another try.
                showPassphraseDialog.value = false
                isWaitingCredentialsDialog.value = false
                // Passing true lets the stored action, such as the sign-out, go ahead.
                activity.credentialsDialogCallback.invoke(true)
            } else {
                Toast.makeText(
                    activity,
                    activity.getString(R.string.settings_manager_passphrase_is_incorrect),
                    Toast.LENGTH_SHORT
                ).show()
                isWaitingCredentialsDialog.value = false
                activity.credentialsDialogCallback.invoke(false)
            }
        }
    } catch (e: Exception) {
        // The exception message is shown in the Toast as it is.
        withContext(Dispatchers.Main) {
            Toast.makeText(
                activity,
                "Connection Error: ${e.message}",
                Toast.LENGTH_SHORT
            ).show()
            isWaitingCredentialsDialog.value = false
            activity.credentialsDialogCallback.invoke(false)
        }
    }
}
