/*
 * Renders the settings activity's Compose content by delegating to its Body composable.
 */
package ir.calrato.omidiptv.iptv.tv.view.pages

import androidx.compose.runtime.Composable

@Composable
fun IptvSettingsActivity.OnCreateContent() {
    Body()
}
