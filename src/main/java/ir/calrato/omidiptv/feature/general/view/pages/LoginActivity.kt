/*
 * Shows a two-pane sign-in screen built with Compose, exchanges the typed username and password
 * for an access token through ApiClient, stores that token in the default shared preferences,
 * loads StarterData and then opens the activity named by the NEXT_ACTIVITY extra before closing
 * itself. onCreate reads that extra before setting the content, and Body keeps all screen state in
 * Compose state holders: the waiting flag, the field values, the error text and the dialog flag.
 * While a request runs, the waiting flag disables every input. Failures from the request coroutine
 * go to a CoroutineExceptionHandler that clears the flag and chooses a message by exception type.
 */
package ir.calrato.omidiptv.feature.general.view.pages

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.PlatformImeOptions
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.stringResource
import ir.calrato.omidiptv.core.ui.theme.OmidiptvTheme
import ir.calrato.omidiptv.data.iptv.ApiClient
import ir.calrato.omidiptv.data.iptv.errors.ValidationError
import ir.calrato.omidiptv.data.iptv.models.StarterData
import ir.calrato.omidiptv.feature.general.R
import ir.calrato.omidiptv.feature.general.view.components.ConnectionSettingsDialog
import ir.calrato.omidiptv.utility.LocaleHelper
import androidx.preference.PreferenceManager
import com.android.volley.NoConnectionError
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginActivity : ComponentActivity() {
    /**
     * Assigned only in onCreate, and only when the extra is non-empty. It is read after a
     * successful sign-in by Class.forName, so it must hold a fully qualified class name.
     */
    lateinit var nextActivity: String
    companion object {
        val TAG = "LoginActivity"
        /**
         * Intent extra key under which callers pass the fully qualified class name of the activity
         * to open after sign-in.
         */
        val NEXT_ACTIVITY = "NEXT_ACTIVITY"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // isNullOrEmpty treats a missing extra and an empty string the same way, and both lead to
        // the error log and finish().
        val next = intent.getStringExtra(NEXT_ACTIVITY);
        if (!next.isNullOrEmpty()) {
            nextActivity = next
            Log.d(TAG, next)
        } else {
            Log.e(TAG, "NEXT_ACTIVITY must be specified.")
            finish()
        }

        enableEdgeToEdge()
        setContent {
            OmidiptvTheme {
                Body()
            }
        }
    }

    /**
     * The context returned by LocaleHelper becomes the activity's base context, and later resource
     * lookups such as stringResource go through it.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.INSTANCE.onAttach(newBase))
    }

    /**
     * Builds the whole screen as a Row: a colored title pane on the left and the form pane on the
     * right.
     */
    @Composable
    fun Body() {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            // Takes 52% of the row width. The right Column is measured after it, so its
            // fillMaxWidth only gets the remaining 48%.
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(0.52F)
                    .background(Color(15,67,114)),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                // The 100dp horizontal padding applies on both sides, which insets the title texts
                // 100dp from the pane's start edge.
                Column (
                    modifier = Modifier
                        .padding(horizontal = 100.dp, vertical = 0.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ){
                    Text(
                        text = stringResource(id = R.string.login_signin),
                        color= Color.White,
                        fontSize = 50.sp,
                        fontWeight = FontWeight.Light,
                    )
                    Text(
                        text = stringResource(id = R.string.login_signin_desc),
                        color= Color.White,
                        fontWeight = FontWeight.Normal,
                    )

                    // A Spacer with 36dp vertical padding ends up 72dp tall, which leaves room
                    // under the description.
                    Spacer(
                        Modifier.padding(
                            horizontal = 0.dp,
                            vertical = 36.dp
                        )
                    )
                }
            }
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth()
            ) {
                // Declared above the form so the fields, the button and the settings link all read
                // the same flag. It becomes true on click and returns to false only in the
                // exception handler, because on success the activity finishes instead. It uses
                // remember, so it is not restored after recreation.
                val isWaiting = remember { mutableStateOf(false) }

                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 30.dp, vertical = 0.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start,
                ) {

                    // The username is kept as a TextFieldValue, which holds text plus selection,
                    // with remember. The password below is a plain String kept with
                    // rememberSaveable, so only the password survives activity recreation.
                    val usernameValue =
                        remember { mutableStateOf(TextFieldValue("")) }

                    val passwordValue = rememberSaveable { mutableStateOf("") }

                    // An empty string means no error. The check before the error Text compares
                    // against "", and each click resets the message to "".
                    val errorMessage = remember { mutableStateOf("") }

                    val showConnectionSettings = remember { mutableStateOf(false) }

                    val focusManager = LocalFocusManager.current

                    // These three requesters chain keyboard Next actions: username to password,
                    // then password to the sign-in button.
                    val usernameFocus = remember { FocusRequester() }
                    val passwordFocus = remember { FocusRequester() }
                    val loginFocus = remember { FocusRequester() }

                    val layoutDirection = LocalLayoutDirection.current

                    // The PlatformImeOptions string sends "horizontalAlignment=right" when the
                    // layout is LTR and "left" otherwise, the opposite of the layout direction.
                    TextField(
                        value = usernameValue.value,
                        onValueChange = {
                            usernameValue.value = it
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(usernameFocus)
                            .onKeyEvent { event ->
                                if (event.type == KeyEventType.KeyDown) {
                                    // Only KeyDown events of the Up and Down direction keys are
                                    // consumed: focus moves and true stops the field from handling
                                    // them. Every other key, and every KeyUp, returns false and
                                    // passes through.
                                    if (event.key == Key.DirectionDown) {
                                        focusManager.moveFocus(FocusDirection.Down)
                                        true
                                    } else if (event.key == Key.DirectionUp) {
                                        focusManager.moveFocus(FocusDirection.Up)
                                        true
                                    } else {
                                        false
                                    }
                                } else {
                                    false
                                }
                            },
                        enabled = !isWaiting.value,
                        label = { Text(stringResource(R.string.login_username)) },
                        placeholder = { Text(stringResource(R.string.login_username)) },
                        keyboardOptions = KeyboardOptions(
                            imeAction = ImeAction.Next,
                            platformImeOptions = PlatformImeOptions("horizontalAlignment=${if (layoutDirection == LayoutDirection.Ltr) "right" else "left"}")
                        ),
                        keyboardActions = KeyboardActions(
                            onNext = { passwordFocus.requestFocus() }
                        ),
                        singleLine = true,
                    )

                    // LaunchedEffect(Unit) runs once on first composition, after the username
                    // field has attached usernameFocus, so the screen opens with the cursor in
                    // that field.
                    LaunchedEffect(Unit) {
                        usernameFocus.requestFocus()
                    }

                    // 2dp vertical padding gives a 4dp gap between the two fields.
                    Spacer(
                        Modifier.padding(
                            horizontal = 0.dp,
                            vertical = 2.dp
                        )
                    )

                    // PasswordVisualTransformation only masks what is drawn; passwordValue still
                    // holds the plain text that is sent to getAccessToken.
                    TextField(
                        value = passwordValue.value,
                        onValueChange = {
                            passwordValue.value = it
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(passwordFocus)
                            .onKeyEvent { event ->
                                if (event.type == KeyEventType.KeyDown) {
                                    // Uses the same Up/Down focus handling as the username field,
                                    // so arrow keys can reach the sign-in button from here.
                                    if (event.key == Key.DirectionDown) {
                                        focusManager.moveFocus(FocusDirection.Down)
                                        true
                                    } else if (event.key == Key.DirectionUp) {
                                        focusManager.moveFocus(FocusDirection.Up)
                                        true
                                    } else {
                                        false
                                    }
                                } else {
                                    false
                                }
                            },
                        enabled = !isWaiting.value,
                        label = { Text(stringResource(R.string.login_password)) },
                        placeholder = { Text(stringResource(R.string.login_password)) },
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Password,
                            imeAction = ImeAction.Next,
                        ),
                        keyboardActions = KeyboardActions(
                            onNext = { loginFocus.requestFocus() }
                        ),
                        singleLine = true,
                    )

                    // 6dp vertical padding makes a 12dp gap above the sign-in button.
                    Spacer(
                        Modifier.padding(
                            horizontal = 0.dp,
                            vertical = 6.dp
                        )
                    )

                    // The click disables the form and clears the old error before launching. Any
                    // exception thrown later in the coroutine skips the remaining steps and lands
                    // in the handler, so the user stays on this screen with the inputs enabled
                    // again.
                    Button(onClick = {
                        isWaiting.value = true
                        errorMessage.value = ""

                        val handler = CoroutineExceptionHandler { _, exception ->
                            isWaiting.value = false
                            // The message is chosen in this order: a ValidationError shows its own
                            // readable text, a Volley NoConnectionError shows the localized
                            // connection message, and anything else shows the raw exception
                            // message and prints the stack trace.
                            if (exception is ValidationError) {
                                errorMessage.value = exception.toHumanReadableString()
                            } else if (exception is NoConnectionError) {
                                errorMessage.value = getString(R.string.login_connection_error)
                            } else {
                                errorMessage.value =
                                    "Something went wrong: ${exception.message}."
                                exception.printStackTrace()
                            }
                        }
                        // In the activity's scope, so the request ends with the activity.
                        lifecycleScope.launch(Dispatchers.IO + handler) {
                            // Runs on Dispatchers.IO with the current username text and password.
                            // If it throws, nothing is written to preferences.
                            val accessToken = ApiClient.INSTANCE.getAccessToken(
                                baseContext,
                                usernameValue.value.text,
                                passwordValue.value
                            )
                            // The token is stored under "access_token" before StarterData.load is
                            // called. apply() updates the in-memory preferences at once and writes
                            // to disk in the background.
                            val sp = PreferenceManager.getDefaultSharedPreferences(baseContext)
                            val spEdit = sp.edit()
                            spEdit.putString("access_token", accessToken)
                            spEdit.apply()

                            // If this step throws, the handler shows an error even though the
                            // token has already been saved by the previous step.
                            StarterData.INSTANCE.load(baseContext, 2000)

                            // If nextActivity names no loadable class, Class.forName throws, and
                            // the handler reports it as "Something went wrong". finish() removes
                            // this screen so that Back does not return to it.
                            startActivity(Intent(this@LoginActivity, Class.forName(nextActivity)))
                            finish()
                        }
                    },
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(loginFocus),
                        enabled = !isWaiting.value) {
                        // While waiting, a white 20dp spinner replaces the label, so the button
                        // keeps its place in the layout.
                        if (!isWaiting.value)
                            Text(stringResource(R.string.login_signin))
                        else
                            CircularProgressIndicator(
                                modifier = Modifier.size(20.dp),
                                color = androidx.compose.ui.graphics.Color.White
                            )
                    }

                    // Only sets the dialog flag, and like the other inputs it is disabled while a
                    // request runs.
                    TextButton(
                        onClick = { showConnectionSettings.value = true },
                        modifier = Modifier
                            .fillMaxWidth(),
                        enabled = !isWaiting.value
                    ) {
                        Text(stringResource(R.string.on_access_denied_settings))
                    }

                    // The dialog exists in the composition only while the flag is true. Its
                    // onDismiss clears the flag, which removes it again.
                    if (showConnectionSettings.value) {
                        ConnectionSettingsDialog(
                            context = baseContext,
                            onDismiss = { showConnectionSettings.value = false }
                        )
                    }


                    // Another 12dp gap, this one separating the buttons from the error text below.
                    Spacer(
                        Modifier.padding(
                            horizontal = 0.dp,
                            vertical = 6.dp
                        )
                    )
                    // Shown only when a message is set. Each new sign-in click empties
                    // errorMessage, which hides the text until the next failure.
                    if (errorMessage.value != "") {
                        Text(
                            errorMessage.value,
                            modifier = Modifier
                                .fillMaxWidth(),
                            color = Color.Red,
                            fontSize = 12.sp,
                            lineHeight = 16.sp
                        )
                    }
                }
            }
        }
    }
}
