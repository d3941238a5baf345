/*
 * Gathers the app's startup data in one suspend call: settings, current user, logo and home
 * background images, and enabled modules. The fields keep their empty defaults until load
 * finishes. Callers then read them from the shared INSTANCE, for example through hasModule.
 */
package ir.calrato.omidiptv.data.iptv.models

import android.content.Context
import android.graphics.drawable.Drawable

import coil.ImageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest

import ir.calrato.omidiptv.data.iptv.ApiClient
import ir.calrato.omidiptv.data.iptv.services.ManagerPassphraseService

import kotlinx.coroutines.delay

class StarterData {
    var user: User? = null
    var applicationTitle = ""
    var logo: Drawable? = null
    var homeBg: Drawable? = null
    var modules = listOf<String>()
    suspend fun load(context: Context, delayMillis: Long? = null) {
        val settings = ApiClient.INSTANCE.getApplicationSettings(context)
        user = ApiClient.INSTANCE.getCurrentUser(context)
        // Both images go through Coil with disk and memory caching. execute suspends until the
        // load is done, and drawable may be null if loading fails.
        val logoRequest = ImageRequest.Builder(context)
                .data(settings.applicationLogoUrl)
                .diskCachePolicy(CachePolicy.ENABLED)
                .memoryCachePolicy(CachePolicy.ENABLED)
                .build()
        val logoImageLoader = ImageLoader(context)
        val logoDrawable = logoImageLoader.execute(logoRequest).drawable

        val homeBgRequest = ImageRequest.Builder(context)
                .data(settings.applicationHomeBackgroundUrl)
                .diskCachePolicy(CachePolicy.ENABLED)
                .memoryCachePolicy(CachePolicy.ENABLED)
                .build()
        val homeBgImageLoader = ImageLoader(context)
         val homeBgDrawable = homeBgImageLoader.execute(homeBgRequest).drawable

        // Title and images are set only after both image loads finish, while user was already set
        // above.
        applicationTitle = settings.applicationTitle
        logo = logoDrawable
        homeBg = homeBgDrawable

        modules = ApiClient.INSTANCE.getActivatedModules(context)
        ManagerPassphraseService(context).updateCache(settings)
        // Optional pause after loading. For example, 1500 suspends for 1.5 s, and null skips the
        // pause.
        if(delayMillis != null){
            delay(delayMillis)
        }
    }

    /**
     * Exact match against the list, so every name returns false before load has set modules.
     */
    fun hasModule(modName: String): Boolean {
        return modules.contains(modName)
    }

    companion object {
        val INSTANCE: StarterData by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            StarterData()
        }
    }

}
