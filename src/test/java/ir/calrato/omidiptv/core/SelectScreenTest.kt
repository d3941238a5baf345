/*
 * Hosts SelectScreen in a Robolectric-built AboutActivity and checks it through the Compose test
 * rule. The item equal to selectedItem shows as selected. Clicking another item hands that item to
 * onSelectItem, and onDismiss is not called.
 */
package ir.calrato.omidiptv.core

import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import ir.calrato.omidiptv.core.ui.theme.OmidiptvTheme
import ir.calrato.omidiptv.feature.general.SelectScreenItem
import ir.calrato.omidiptv.feature.general.view.components.SelectScreen
import ir.calrato.omidiptv.feature.general.view.pages.AboutActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SelectScreenTest {
    /**
     * createEmptyComposeRule launches no activity of its own and attaches to whichever activity
     * sets content, so the test builds and hosts one itself.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    // CustomChannels rebuilds its items on every recomposition, so the selected one must be found
    // by value, not by identity; choosing reports the item and leaves closing to the caller.
    @Test
    fun marksTheSelectedItemByValueAndReportsTheChosenOne() {
        var chosen: SelectScreenItem? = null
        var dismissed = false
        // setup() drives AboutActivity through create, start and resume, so the content set next
        // is attached and reachable by the rule.
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        activity.setContent {
            OmidiptvTheme {
                SelectScreen(
                    title = "Choose a type",
                    items = listOf(SelectScreenItem("normal", "Normal"), SelectScreenItem("lemco", "Lemco")),
                    selectedItem = SelectScreenItem("lemco", "Lemco"),
                    onSelectItem = { chosen = it },
                    onDismiss = { dismissed = true },
                )
            }
        }

        compose.onNodeWithText("Choose a type").assertExists()
        compose.onNodeWithText("Lemco").assertIsSelected()
        compose.onNodeWithText("Normal").assertIsNotSelected().performClick()
        assertEquals(SelectScreenItem("normal", "Normal"), chosen)
        assertFalse(dismissed)
    }
}
