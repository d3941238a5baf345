package ir.calrato.omidiptv.feature.iptv.scratch

import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.espresso.IdlingPolicies
import ir.calrato.omidiptv.core.ui.theme.OmidiptvTheme
import ir.calrato.omidiptv.core.ui.view.components.MyAlertDialog
import ir.calrato.omidiptv.feature.general.view.pages.AboutActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ScratchTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun show(content: @Composable () -> Unit) {
        IdlingPolicies.setMasterPolicyTimeout(5, TimeUnit.SECONDS)
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        activity.setContent { OmidiptvTheme { content() } }
        compose.onNodeWithText("MARK").assertExists()
    }

    @Test fun a_dialogText() = show { MyAlertDialog({ Text("MARK") }, { Text("x") }, {}, {}, null, {}) }
    @Test fun b_dialogField() = show { MyAlertDialog({ Text("MARK") }, { OutlinedTextField("", {}) }, {}, {}, null, {}) }
    @Test fun c_field() = show { Column { Text("MARK"); OutlinedTextField("", {}) } }
    @Test fun d_dialogButton() = show { MyAlertDialog({ Text("MARK") }, { Text("x") }, {}, { Button({}) { Text("b") } }, null, {}) }
    @Test fun e_fieldLabel() = show { Column { Text("MARK"); OutlinedTextField("", {}, label = { Text("L") }) } }
}
