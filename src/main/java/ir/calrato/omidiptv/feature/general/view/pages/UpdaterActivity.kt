/*
 * Downloads an app update package and hands it to the system installer. onCreate reads the
 * application, type and version extras, builds the download URL and checks the storage and install
 * permissions. If both are Granted it starts the download at once; otherwise it shows a permission
 * screen whose continue button starts it. The Compose screens read mutable state fields that the
 * permission checks and the download callback write, so the UI redraws as they change. The
 * download runs in an IO coroutine that clears older update files, writes the new file under
 * Downloads/calrato/updates, then starts the installer and finishes the activity.
 */
package ir.calrato.omidiptv.feature.general.view.pages

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.Log

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Help
import androidx.compose.material.icons.outlined.TouchApp
import androidx.compose.material.icons.rounded.Block
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.TaskAlt
import androidx.compose.material.icons.rounded.Update
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import androidx.core.net.toUri

import ir.calrato.omidiptv.core.ui.theme.OmidiptvTheme
import ir.calrato.omidiptv.core.ui.theme.primaryColor
import ir.calrato.omidiptv.data.iptv.ApiClient
import ir.calrato.omidiptv.feature.general.R
import ir.calrato.omidiptv.utility.BinaryFileDownloader
import ir.calrato.omidiptv.utility.BinaryFileWriter
import ir.calrato.omidiptv.utility.LocaleHelper
import ir.calrato.omidiptv.utility.ProgressCallback

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Expects the extras keyed by the companion constants; onResume re-checks permissions so that
 * returning from a settings screen refreshes what the permission screen shows.
 */
class UpdaterActivity :
    ComponentActivity() {

    /**
     * These three are read from the intent in onCreate and may be null; a null is interpolated as
     * the text null in both the URL and the file name.
     */
    private var updateApplication: String? = null
    private var updateType: String? = null
    private var updateVersion: String? = null
    private var url: String? = null
    private lateinit var requestPermission: ActivityResultLauncher<String>
    /**
     * Recomputed on each access from updateVersion, so version 2.1.0 gives omidiptv_2.1.0.apk; the
     * omidiptv_ prefix is what the cleanup in initAfterPermissions matches.
     */
    private val fileName get() = "omidiptv_$updateVersion.apk"
    /**
     * A new File for the calrato/updates folder inside the public Downloads directory is built on
     * every access; it is created on demand in initAfterPermissions.
     */
    private val dir get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "calrato/updates")
    /**
     * downloadApk writes to this path and installApk reads it; both resolve to the same file
     * because updateVersion is not changed after onCreate.
     */
    private val file get() = File(dir, fileName)

    /**
     * Fraction of the download done, from 0 to 1; the progress bar reads it and the message shows
     * it as a percent.
     */
    private val progress = mutableFloatStateOf(0f)
    private val message = mutableStateOf("")
    /**
     * Body shows the permission screen only for REQUESTING_PERMISSIONS and the update screen for
     * every other value.
     */
    private val state = mutableStateOf(UpdateState.STARTING)
    /**
     * Both permission states start as NotPermitted until fetchPermissionStates runs in onCreate.
     */
    private val storagePermissionState = mutableStateOf<PermissionStatus>(PermissionStatus.NotPermitted)
    private val installPermissionState = mutableStateOf<PermissionStatus>(PermissionStatus.NotPermitted)
    /**
     * Only ever set to true here, once neither permission is NotPermitted, so the continue button
     * stays enabled from then on.
     */
    private val enableContinueUpdating = mutableStateOf(false)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        updateApplication = intent.getStringExtra(APPLICATION)
        updateType = intent.getStringExtra(TYPE)
        updateVersion = intent.getStringExtra(VERSION)

        // Query values are inserted as they are, with no encoding step in this method.
        url = "${ApiClient.INSTANCE.baseUrl}/client-apps/download?application=$updateApplication&type=$updateType&version=$updateVersion"

        // This text stays on screen through the two-second wait before the first progress update
        // replaces it.
        message.value = getString(R.string.update_prepare_for_update)
        enableEdgeToEdge()
        setContent {
            OmidiptvTheme {
                Body()
            }
        }

        // The callback ignores isGranted and re-reads both permissions, which refreshes the
        // screen; it does not start the download, so the user still presses continue.
        requestPermission = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            fetchPermissionStates()
        }

        // Must run before the check below, since both states start as NotPermitted.
        fetchPermissionStates()

        // NotToDetect does not count as Granted here, so devices below Android O always land on
        // the permission screen, where continue is enabled once storage is granted.
        if (storagePermissionState.value == PermissionStatus.Granted &&
            installPermissionState.value == PermissionStatus.Granted) {
            initAfterPermissions()
        } else {
            state.value = UpdateState.REQUESTING_PERMISSIONS
        }
    }

    /**
     * On Android O and later it asks the package manager whether this app may install packages;
     * below O that query does not exist, so the install state is NotToDetect. Example: Android 9
     * with storage granted but installs off gives storage Granted, install NotPermitted, and
     * continue stays disabled.
     */
    private fun fetchPermissionStates() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            installPermissionState.value = if (packageManager.canRequestPackageInstalls()) PermissionStatus.Granted else PermissionStatus.NotPermitted
        } else {
            installPermissionState.value = PermissionStatus.NotToDetect
        }
        // From Android 11 the app writes its own files to the Download folder without this
        // permission, which is then always denied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R &&
            checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            storagePermissionState.value = PermissionStatus.NotPermitted
        } else {
            storagePermissionState.value = PermissionStatus.Granted
        }

        // NotToDetect passes this check, so only an explicit NotPermitted keeps the continue
        // button disabled.
        if (storagePermissionState.value != PermissionStatus.NotPermitted && installPermissionState.value != PermissionStatus.NotPermitted) {
            enableContinueUpdating.value = true
        }
    }

    /**
     * The result arrives in the callback registered in onCreate.
     */
    private fun giveStoragePermission() {
        requestPermission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Opens a settings screen and gets no result back; onResume re-checks the permission when the
     * user returns. Below O it opens the general security settings.
     */
    private fun giveInstallPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startActivity(
                Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    "package:${application.packageName}".toUri()
                )
            )
        } else {
            startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS))
        }
    }

    /**
     * Called from onCreate when both permissions are granted, or from the continue button; setting
     * DOWNLOADING switches Body to the update screen.
     */
    private fun initAfterPermissions() {
        state.value = UpdateState.DOWNLOADING
        // A failed download, such as an unreachable server or a file that can't be made, is told
        // on the screen.
        val handler = CoroutineExceptionHandler { _, exception ->
            Log.w("UpdaterActivity", "Download failed", exception)
            state.value = UpdateState.DOWNLOAD_FAILED
            message.value = "${getString(R.string.error)}: ${exception.message}"
        }
        CoroutineScope(Dispatchers.IO + handler).launch {
            // Blocks this IO thread for two seconds before any file work starts.
            Thread.sleep(2000)

            // A failed mkdirs is only logged; createNewFile or the output stream then throws, and
            // the handler above shows the error.
            if (!dir.exists() && !dir.mkdirs()) {
                Log.w("UpdaterActivity", "Can not create directory $dir")
            }

            // Removes every file with the omidiptv_ prefix, including a partial or earlier copy of
            // the same version, so each download starts from an empty file; listFiles returns null
            // when the folder is missing, and the loop is then skipped.
            dir.listFiles()?.forEach { file ->
                if (file.name.startsWith("omidiptv_")) {
                    file.delete()
                    Log.d("UpdaterActivity", "Deleted File: ${file.name}")
                }
            }

            // After the cleanup above the file is normally gone, so an empty one is created here.
            if (!file.exists()) {
                file.createNewFile()
            }

            // Runs inside the same coroutine, so an IOException from the download reaches the
            // exception handler.
            downloadApk()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase))
    }

    /**
     * Chains an output stream on the target file into a BinaryFileWriter, which reports through
     * the callback, and hands that writer to BinaryFileDownloader to fetch url. The url was set in
     * onCreate before any path can reach this method.
     */
    @Throws(IOException::class)
    private fun downloadApk() {
        state.value = UpdateState.DOWNLOADING
        Log.d("UpdaterActivity", "Download Apk")
        val outputStream = FileOutputStream(file)
        val progressCallback = object : ProgressCallback {
            override fun onProgress(progress: Double) {
                // Example: 0.37 moves the bar to 37 percent and shows 37%; toInt truncates, so
                // 0.999 shows 99%.
                this@UpdaterActivity.progress.floatValue = progress.toFloat()
                this@UpdaterActivity.message.value = "${getString(R.string.update_download_in_progress)}: ${(progress * 100).toInt()}%"
            }

            override fun onCompleted() {
                Log.d("UpdaterActivity", "Download completed.")
                // Setting INSTALLING here lets onResume finish the activity if it comes back to
                // the foreground after the installer opens.
                this@UpdaterActivity.state.value = UpdateState.INSTALLING
                this@UpdaterActivity.message.value = "${getString(R.string.update_installing)} ..."
                this@UpdaterActivity.installApk()
            }
        }
        val binaryFileWriter = BinaryFileWriter(
            outputStream = outputStream,
            progressCallback = progressCallback
        )
        val binaryFileDownloader = BinaryFileDownloader(
            binaryFileWriter = binaryFileWriter
        )
        binaryFileDownloader.download(url!!)
    }

    private fun installApk() {

        // The authority is the package name plus .provider; FileProvider only builds the URI if a
        // provider with that authority is declared and its paths cover this file.
        val apkUri: Uri = FileProvider.getUriForFile(
            this,
            applicationContext.packageName + ".provider",
            file
        )

        Log.d("UpdaterActivity", "File: $file")
        Log.d("UpdaterActivity", "Uri: $apkUri")

        // A missing file is only logged; the state stays INSTALLING and the screen keeps the
        // installing message.
        if (file.exists()) {
            val installIntent = Intent(Intent.ACTION_VIEW)
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive")
            // The installer opens the package through the content URI, so it needs this read
            // grant.
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(installIntent)
            // The activity closes once the installer has been started.
            finish()
        } else {
            Log.w("UpdaterActivity", "File not found")
        }
    }

    override fun onPause() {
        super.onPause()
        Log.d("UpdaterActivity", "onPause")
    }

    override fun onResume() {
        super.onResume()
        // Picks up a permission the user just changed in settings and may enable the continue
        // button.
        fetchPermissionStates()
        Log.d("UpdaterActivity", "onResume")
        Log.d("UpdaterActivity", "$state")
        // Returning to this activity after the installer was launched closes it instead of leaving
        // the update screen up.
        if (state.value == UpdateState.INSTALLING) {
            finish()
        }
    }

    /**
     * Reads state.value, so it recomposes and switches screens whenever the state changes.
     */
    @Composable
    fun Body() {
        if (state.value == UpdateState.REQUESTING_PERMISSIONS) {
            PermissionRequestScreen()
        } else {
            UpdateScreen()
        }
    }

    /**
     * A full-screen column with a title row, a progress bar driven by progress and a status line
     * showing message.
     */
    @Composable
    fun UpdateScreen() {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(primaryColor)
                .padding(40.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Rounded.Update,
                    contentDescription = "",
                    modifier = Modifier
                        .size(50.dp),
                    tint = Color.White
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = "${stringResource(R.string.update_updating_to_version)} ",
                    color = Color.White,
                    fontSize = 40.sp,
                )

                // The version number is always shown left to right
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
                    Text(
                        text = updateVersion ?: "",
                        color = Color.White,
                        fontSize = 40.sp,
                        fontWeight = FontWeight.Black
                    )
                }
            }

            Spacer(
                Modifier.height(60.dp)
            )

            // Passing a lambda makes the bar read the float state on each draw.
            LinearProgressIndicator(
                progress = { progress.floatValue },
                modifier = Modifier.fillMaxWidth(),
                color = Color.White,
                trackColor = Color(255, 255, 255, 50),
            )
            Spacer(Modifier.height(14.dp))
            Text(
                text = message.value,
                color = Color.White,
            )
        }
    }

    @Composable
    fun PermissionRequestScreen() {
        // Wraps itself in the theme and a Surface so this screen uses the theme's surface colors
        // instead of the primary background of the update screen.
        OmidiptvTheme {
            Surface {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(top = 64.dp, start = 32.dp, end = 32.dp, bottom = 64.dp),
                    verticalArrangement = Arrangement.spacedBy(60.dp, Alignment.Top),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(R.string.update_permissions_intro),
                        style = MaterialTheme.typography.bodyLarge
                    )

                    Column(
                        verticalArrangement = Arrangement.spacedBy(24.dp, Alignment.Top)
                    ) {

                        Column(
                            verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.Top),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {

                            // fetchPermissionStates only sets Granted or NotPermitted for storage,
                            // so no hint is passed for this item.
                            PermissionStatusItem(
                                status = storagePermissionState.value,
                                buttonLabel = stringResource(R.string.update_permission_request_permission),
                                onClick = { giveStoragePermission() }
                            )

                            Text(
                                text = stringResource(R.string.update_permission_storage_description),
                                style = MaterialTheme.typography.bodySmall,
                            )

                        }

                        Column(
                            verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.Top),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // The hint shows only for NotToDetect, which happens below Android O;
                            // the button then opens security settings through
                            // giveInstallPermission.
                            PermissionStatusItem(
                                status = installPermissionState.value,
                                buttonLabel = stringResource(R.string.update_permission_grant_access),
                                onClick = { giveInstallPermission() },
                                hint = stringResource(R.string.update_permission_no_permission_required)
                            )

                            // The install description is hidden when the state can't be detected,
                            // leaving the hint from the item in its place.
                            if (installPermissionState.value != PermissionStatus.NotToDetect) {

                                Text(
                                    text = stringResource(R.string.update_permission_install_description),
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }
                    }

                    // Enabled by enableContinueUpdating; pressing it starts the download and
                    // switches to the update screen.
                    Button(
                        onClick = { initAfterPermissions() },
                        enabled = enableContinueUpdating.value
                    ) {
                        Text(stringResource(R.string.continue_update))
                    }
                }
            }
        }
    }

    /**
     * Looks up text, color and icon for the status in three maps; each !! lookup depends on status
     * being one of the three keys listed in them.
     */
    @Composable
    fun PermissionStatusItem(
        status: PermissionStatus,
        buttonLabel: String = "",
        onClick: () -> Unit = {},
        hint: String = "",
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                val message = mapOf(
                    PermissionStatus.Granted to stringResource(R.string.update_permission_granted),
                    PermissionStatus.NotPermitted to stringResource(R.string.update_permission_not_permitted),
                    PermissionStatus.NotToDetect to stringResource(R.string.update_permission_cant_detect),
                )
                val color: Map<PermissionStatus, Color> = mapOf(
                    PermissionStatus.Granted to Color(0xFF2AFC86),
                    PermissionStatus.NotPermitted to Color(0xFFFD001A),
                    PermissionStatus.NotToDetect to Color(0xFF888888),
                )
                val icon = mapOf(
                    PermissionStatus.Granted to Icons.Rounded.TaskAlt,
                    PermissionStatus.NotPermitted to Icons.Rounded.Block,
                    PermissionStatus.NotToDetect to Icons.Rounded.ErrorOutline,
                )
                Icon(
                    imageVector = icon[status]!!,
                    contentDescription = "",
                    modifier = Modifier
                        .size(36.dp),
                    tint = color[status]!!
                )
                Text(
                    text = message[status]!!,
                    color = color[status]!!,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // Granted shows no button. NotPermitted shows buttonLabel with a touch icon, and
            // NotToDetect shows a how-to-enable label with a help icon; both call onClick.
            if (status != PermissionStatus.Granted) {
                OutlinedButton(
                    onClick = { onClick() },
                    modifier = Modifier
                        .padding(top = 12.dp)
                ) {
                    when (status) {
                        PermissionStatus.NotPermitted -> {
                            Row(
                                Modifier
                                    .fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Center
                            ) {
                                Icon(
                                    Icons.Outlined.TouchApp,
                                    contentDescription = "",
                                    modifier = Modifier
                                        .size(16.dp)
                                        .padding(end = 8.dp),
                                    tint = Color.Black
                                )
                                Text(
                                    text = buttonLabel,
                                )
                            }
                        }
                        PermissionStatus.NotToDetect -> {
                            Row(
                                Modifier
                                    .fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Center
                            ) {
                                Icon(
                                    Icons.Outlined.Help,
                                    contentDescription = "",
                                    modifier = Modifier
                                        .size(16.dp)
                                        .padding(end = 8.dp),
                                    tint = Color.Black
                                )
                                Text(
                                    text = stringResource(R.string.how_to_enable),
                                )
                            }
                        }
                        else -> {}
                    }
                }

                // The hint text appears only under the NotToDetect button.
                if (status == PermissionStatus.NotToDetect) {
                    Text(
                        text = hint,
                        modifier = Modifier
                            .padding(top = 8.dp)
                            .fillMaxWidth(),
                        color = Color(0xFFF44336),
                        fontSize = 11.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 12.sp
                    )
                }
            }
        }
    }

    /**
     * Intent extra keys that callers set, and that onCreate reads into the application, type and
     * version fields.
     */
    companion object {
        const val APPLICATION = "APPLICATION"
        const val TYPE = "TYPE"
        const val VERSION = "VERSION"
    }

}
