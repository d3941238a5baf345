/*
 * Shows a splash screen built with Compose and, depending on flags held by a view model, dialogs
 * for a failed startup connection, onboarding and a forced update. Before onCreate runs, the
 * activity swaps its base context for the one LocaleHelper returns. Body creates the view model
 * once, draws its content, and sends each dialog's callbacks back to that model. Worker startup is
 * launched once, when Body first enters composition.
 */
package ir.calrato.omidiptv.iptv.tv.view.pages

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import ir.calrato.omidiptv.core.ui.theme.OmidiptvTheme
import ir.calrato.omidiptv.feature.general.view.components.ForceUpdateDialog
import ir.calrato.omidiptv.feature.general.view.components.OnboardingDialog
import ir.calrato.omidiptv.feature.general.view.components.StartupConnectionFailedDialog
import ir.calrato.omidiptv.utility.LocaleHelper

class SplashScreenActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            OmidiptvTheme {
                this.Body()
            }
        }
    }

    /**
     * Android calls this before onCreate, so resources used by the composed UI come from the
     * context returned here instead of newBase.
     */
    override fun attachBaseContext(newBase: Context) {
        val context = LocaleHelper.INSTANCE.onAttach(newBase)
        super.attachBaseContext(context)
    }

    @Composable
    fun Body() {
        // remember keeps one view model across recompositions of Body, so state the dialogs depend
        // on is not lost.
        val model = remember { SplashScreenViewModel(this) }
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopStart
        ) {
            // Forces left-to-right layout for model.body() whatever direction the locale would
            // give.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                model.body()
            }
        }
        // Startup-connect failure dialog; renders only while the view model's
        // showConnectionFailedDialog is true.
        if (model.showConnectionFailedDialog) {
            StartupConnectionFailedDialog(
                onDone = { model.onConnectionFailedDialogDone() },
                onDismiss = { model.onConnectionFailedDialogDismiss() }
            )
        }
        if (model.showOnboardingDialog) {
            OnboardingDialog(
                onSuccess = { ip, port, iface ->
                    model.onOnboardingDialogDone(ip, port, iface)
                },
                onDismiss = { model.onOnboardingDialogDismiss() }
            )
        }
        if (model.showForceUpdateDialog) {
            ForceUpdateDialog(
                this,
                "OMID_IPTV",
                "ANDROID_TV",
                onDismiss = { model.onForceUpdateDialogDismiss() }
            )
        }
        // Keyed on Unit, so initWorkers runs once per composition of Body, not on each
        // recomposition.
        LaunchedEffect(Unit) {
            model.initWorkers()
        }
    }

}
