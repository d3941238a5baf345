package ir.calrato.omidiptv.utility

import android.content.Context
import android.content.res.Configuration
import androidx.preference.PreferenceManager
import java.util.Locale

/**
 * Applies the language chosen in the settings to each activity's base context, so getString,
 * stringResource and the layout direction follow it.
 */
class LocaleHelper private constructor() {

    /**
     * Returns a context carrying the locale of the "language" preference (a language tag such as
     * "en" or "fa"); "System", the default, keeps the device's configuration. The JVM default
     * locale is set too, because some screens (the Persian date, the currency label) read
     * Locale.getDefault() rather than the context.
     */
    fun onAttach(context: Context): Context {
        val language = PreferenceManager.getDefaultSharedPreferences(context)
            .getString("language", "System")!!
        if (language == "System") {
            // A language chosen earlier may have left its locale as the JVM default.
            Locale.setDefault(context.resources.configuration.locales[0])
            return context
        }
        val locale = Locale.forLanguageTag(language)
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        config.setLayoutDirection(locale)
        return context.createConfigurationContext(config)
    }

    companion object {
        /**
         * The constructor is private, so this is the only instance; it keeps no state.
         */
        val INSTANCE: LocaleHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LocaleHelper()
        }
    }
}
