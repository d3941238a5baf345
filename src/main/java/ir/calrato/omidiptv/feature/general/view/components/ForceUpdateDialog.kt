/*
 * Shows an update prompt through MyAlertDialog with a title, a message, a Cancel button that calls
 * the caller's onDismiss and an Update button that hands context, application and type to
 * checkForUpdate.
 */
package ir.calrato.omidiptv.feature.general.view.components

import android.content.Context
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ir.calrato.omidiptv.core.ui.view.components.MyAlertDialog

@Composable
fun ForceUpdateDialog(context: Context, application: String, type: String, onDismiss: () -> Unit) {

    // The four content lambdas are passed by position, so their order here decides which slot of
    // MyAlertDialog each fills.
    MyAlertDialog(
        {
            Text("New version available")
        },
        {
            Text("Please update the application to continue.")
        },
        {
            OutlinedButton(
                onClick = { onDismiss() },
                content = {
                    Text("Cancel Update")
                })
        },
        {
            // Pressing Update does not close the dialog; it only passes the dialog's own arguments
            // on to checkForUpdate.
            Button(
                onClick = {
                    checkForUpdate(
                        context = context,
                        application = application,
                        type = type,
                    )
                },
                content = {
                    Text("Update")
                })
        },
        onDismissRequest = {

        }
    )
}
