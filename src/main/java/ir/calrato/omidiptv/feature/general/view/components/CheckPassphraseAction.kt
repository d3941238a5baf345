/*
 * Checks a manager passphrase through ManagerPassphraseService and reports the result through
 * Compose state flags and toasts. run suspends on the service call, then moves to the main
 * dispatcher for every UI change. On success it closes both dialogs and sets the valid flag. On a
 * false result or any exception it shows a toast and clears only the waiting flag.
 */
package ir.calrato.omidiptv.feature.general.view.components

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import ir.calrato.omidiptv.data.iptv.services.ManagerPassphraseService
import ir.calrato.omidiptv.feature.general.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CheckPassphraseAction(
    private val managerPassphraseService: ManagerPassphraseService,
    private val passphrase: String,
    private val context: Context,
    private val showManagerPassphraseDialog: MutableState<Boolean>,
    private val isWaitingCredentialsDialog: MutableState<Boolean>,
    private val isValidManagerPassphrase: MutableState<Boolean>
) {
    suspend fun run() {
        try {
            val adminVerified = managerPassphraseService.checkManagerPassphrase(passphrase)
            // Toasts and MutableState writes run on Dispatchers.Main, whichever dispatcher the
            // caller used to start run.
            withContext(Dispatchers.Main) {
                if (adminVerified) {
                    showManagerPassphraseDialog.value = false
                    isWaitingCredentialsDialog.value = false
                    isValidManagerPassphrase.value = true
                } else {
                    Toast.makeText(
                        context,
                        context.getString(R.string.settings_manager_passphrase_is_incorrect),
                        Toast.LENGTH_SHORT
                    ).show()
                    isWaitingCredentialsDialog.value = false
                }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                Toast.makeText(context, "Connection Error: ${e.message}", Toast.LENGTH_SHORT).show()
                isWaitingCredentialsDialog.value = false
            }
        }
    }
}
