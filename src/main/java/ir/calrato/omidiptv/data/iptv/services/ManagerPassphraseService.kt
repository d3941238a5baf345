/*
 * Caches the manager settings in default shared preferences and answers two questions from that
 * cache: whether an action needs the manager and whether a passphrase matches. updateCache must
 * run first. Before it runs, every action returns false and every check fails.
 */
package ir.calrato.omidiptv.data.iptv.services

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import ir.calrato.omidiptv.data.iptv.models.ApplicationSettings

class ManagerPassphraseService(val context: Context) {
    val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    // Retrieve cached values
    fun requireManagerAccessFor(action: String): Boolean {
        // Only these three action names are looked up, and each uses the action name as its
        // preference key. Any other name, or a flag never cached, gives false.
        return when (action) {
            "sign_out_by_manager" -> prefs.getBoolean(action, false)
            "set_server_address_by_manager" -> prefs.getBoolean(action, false)
            "set_network_interface_by_manager" -> prefs.getBoolean(action, false)
            else -> false
        }
    }

    fun checkManagerPassphrase(passphrase: String): Boolean {
        val storedPassphrase = prefs.getString("manager_passphrase", null)
        // If no passphrase has been cached, the null stored value never equals the non-null
        // argument, so the check is false.
        return storedPassphrase == passphrase;
    }

    // Update all fields in cache
    fun updateCache(settings: ApplicationSettings) {
        // All four values go into one editor, so they are committed together. apply() writes to
        // disk in the background.
        prefs.edit().apply {
            putString("manager_passphrase", settings.managerPassphrase)
            putBoolean("sign_out_by_manager", settings.signOutByManager)
            putBoolean("set_server_address_by_manager", settings.setServerAddressByManager)
            putBoolean("set_network_interface_by_manager", settings.setNetworkInterfaceByManager)
            apply()
        }
    }
}
