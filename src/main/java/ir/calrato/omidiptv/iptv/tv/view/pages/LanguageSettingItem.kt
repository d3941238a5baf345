/*
 * Shows the language choice as a selectable setting on the settings activity. Picking an entry
 * stores its key under "language" in the shared preferences, then relaunches the home screen and
 * clears this task so the app starts again with the new choice.
 */
package ir.calrato.omidiptv.iptv.tv.view.pages

import android.content.Intent
import android.content.SharedPreferences
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Language
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import ir.calrato.omidiptv.iptv.tv.R

@Composable
fun LanguageSettingItem(
    activity: IptvSettingsActivity,
    languages: MutableMap<String, String>,
    prefs: SharedPreferences,
    language: MutableState<String>
) {

    activity.SelectSettingItem(
        title = stringResource(R.string.settings_language),
        icon = Icons.Rounded.Language,
        items = languages,
        value = language.value,
        onValueChange = remember(
            prefs,
            activity,
        ) {
            {
                language.value = it
                val editor = prefs.edit()
                editor.putString("language", language.value)
                editor.apply()
                activity.startActivity(Intent(activity, HomeActivity::class.java)) // restart app
                // Finishes this activity and the ones below it in the task, so only the newly
                // started home screen is left.
                activity.finishAffinity()
            }
        }
    )
}
