/*
 * Asks ApiClient for a version newer than the installed one, then shows a dialog on the main
 * dispatcher. When an update is found, the dialog offers to open UpdaterActivity with the
 * application, type and version. Otherwise it just reports that no update is available.
 */
package ir.calrato.omidiptv.feature.general.view.components

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import ir.calrato.omidiptv.data.iptv.ApiClient
import ir.calrato.omidiptv.feature.general.R
import ir.calrato.omidiptv.feature.general.view.pages.UpdaterActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun checkForUpdate(context: Context, application: String, type: String) {
  CoroutineScope(Dispatchers.Main).launch {

    var currentVersion = "";
    // Only NameNotFoundException is caught; in that case currentVersion stays empty and is still
    // sent in the query.
    try {
      currentVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName!!
    } catch (e: PackageManager.NameNotFoundException) {
      e.printStackTrace()
    }
    val versionToUpdate = ApiClient.INSTANCE.getLatestNewerVersion(context, application, type, currentVersion)

    val dialogBuilder = AlertDialog.Builder(context)
    // An update is offered only when the returned version is non-empty and differs from the
    // installed one. For example, installed "1.2" with returned "1.3" shows the offer, while a
    // returned "" or "1.2" shows the no-update message.
    if (currentVersion != versionToUpdate && versionToUpdate != "") {
      // The left-to-right mark keeps version numbers readable in RTL layouts
      dialogBuilder.setMessage(
        context.resources.getString(R.string.update_new_update_message)
            + "\n\n"
            + context.resources.getString(R.string.update_current_version)
            + ": \u200e" + currentVersion
            + "\n"
            + context.resources.getString(R.string.update_available_version)
            + ": \u200e" + versionToUpdate
      )
        .setTitle(context.resources.getString(R.string.confirmation))
        .setPositiveButton(context.resources.getString(R.string.update)) { _, _ ->

          val intent = Intent(context, UpdaterActivity::class.java)
          // The same application and type used in the query are passed on, together with the
          // version that was found.
          intent.putExtra(UpdaterActivity.APPLICATION, application)
          intent.putExtra(UpdaterActivity.TYPE, type)
          intent.putExtra(UpdaterActivity.VERSION, versionToUpdate)
          context.startActivity(intent)

        }
        .setNegativeButton(context.resources.getString(R.string.cancel)) { _, _ ->
        }

    } else {

      // This branch also runs when the lookup returns an empty string.
      dialogBuilder.setMessage(context.resources.getString(R.string.update_no_update_available))
        .setTitle(context.resources.getString(R.string.information))
        .setPositiveButton(context.resources.getString(R.string.ok)) { _, _ ->
        }

    }
    val alertDialog = dialogBuilder.create()
    alertDialog.show()
  }
}
