package ir.calrato.omidiptv.iptv.tv.view.pages

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import ir.calrato.omidiptv.core.ui.view.components.MyAlertDialog
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DebugSettings {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun pendingCount(name: String, content: @Composable () -> Unit) {
        val a = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        compose.mainClock.autoAdvance = false
        a.setContent { content() }
        val looper = android.os.Looper.getMainLooper()
        var pending = 0
        val sizes = mutableSetOf<String>()
        for (i in 0 until 30) {
            shadowOf(looper).idle()
            compose.mainClock.advanceTimeByFrame()
            shadowOf(looper).idle()
            val roots = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)!!.let {
                val f = it.javaClass.getDeclaredField("mViews"); f.isAccessible = true
                @Suppress("UNCHECKED_CAST") (f.get(it) as List<android.view.View>)
            }
            fun walk(v: android.view.View) {
                if (v is androidx.compose.ui.platform.ViewRootForTest) { if (v.hasPendingMeasureOrLayout) pending++; sizes.add("${v.width}x${v.height}") }
                if (v is android.view.ViewGroup) for (k in 0 until v.childCount) walk(v.getChildAt(k))
            }
            roots.forEach { walk(it) }
        }
        compose.mainClock.autoAdvance = true
        androidx.test.espresso.IdlingPolicies.setMasterPolicyTimeout(4, java.util.concurrent.TimeUnit.SECONDS)
        val idle = runCatching { compose.waitForIdle() }.isSuccess
        println("DBG $name pending=$pending sizes=$sizes idle=$idle")
    }

    @Composable
    fun Field(focus: Boolean) {
        val r = remember { FocusRequester() }
        OutlinedTextField(value = "", onValueChange = {}, modifier = Modifier.focusRequester(r), label = { Text("Passphrase") }, singleLine = true)
        if (focus) LaunchedEffect(Unit) { r.requestFocus() }
    }

    @Test fun a() = pendingCount("alert+focus") { MyAlertDialog({ Text("T") }, { Field(true) }, {}, {}, null, {}) }
    @Test fun b() = pendingCount("alert nofocus") { MyAlertDialog({ Text("T") }, { Field(false) }, {}, {}, null, {}) }
    @Test fun c() = pendingCount("dialog+focus") { Dialog({}) { Field(true) } }
    @Test fun g() = pendingCount("theme alert+focus") { ir.calrato.omidiptv.core.ui.theme.OmidiptvTheme { MyAlertDialog({ Text("T") }, { Field(true) }, {}, {}, null, {}) } }
    @Test fun h() = pendingCount("passphrase") { ir.calrato.omidiptv.feature.general.view.components.PassphraseDialog(androidx.compose.ui.platform.LocalContext.current, "Manager passphrase", "d", {}, {}, false) }
    @Test fun i() = pendingCount("theme passphrase") { ir.calrato.omidiptv.core.ui.theme.OmidiptvTheme { ir.calrato.omidiptv.feature.general.view.components.PassphraseDialog(androidx.compose.ui.platform.LocalContext.current, "Manager passphrase", "d", {}, {}, false) } }
    @Test fun e() = pendingCount("dialog text") { Dialog({}) { Text("x") } }
    @Test fun f() = pendingCount("alert text") { MyAlertDialog({ Text("T") }, { Text("x") }, {}, {}, null, {}) }
    @Test fun d() = pendingCount("plain+focus") { Field(true) }
}
