/*
 * Builds the signed-out start screen: a demo button, and a token field with its own submit button.
 * Both buttons are disabled while the view model's state reports busy. State also supplies a
 * general error and a token error. A separate stream supplies an optional message shown in a card
 * with a Dismiss button wired to dismissEnded. The token text lives in this composable, not in the
 * view model, and is handed to useToken only when the button is pressed.
 */
package net.zenmelor.social.welcome

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import net.zenmelor.social.R
import net.zenmelor.social.ui.socialViewModel

/** Signed-out start: try the demo, or paste a token; shows why an earlier session ended. */
@Composable
fun WelcomeScreen() {
    // The factory lambda passes both of its arguments straight into WelcomeViewModel.
    val vm = socialViewModel { c, saved -> WelcomeViewModel(c, saved) }
    val state by vm.state.collectAsStateWithLifecycle()
    // A null value means there is no ended-session message, and no card is drawn.
    val ended by vm.endedMessage.collectAsStateWithLifecycle()
    // rememberSaveable keeps the typed token across rotation and process restore.
    var token by rememberSaveable { mutableStateOf("") }

    // The inset and keyboard paddings come before verticalScroll, so the scrollable area shrinks
    // above the keyboard and the token field can be scrolled into view. The 24dp padding comes
    // after, so it pads the content inside the scroll.
    Column(
        Modifier.fillMaxSize().safeDrawingPadding().imePadding().verticalScroll(rememberScrollState()).padding(24.dp)
            .testTag("welcome"),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The title is read from resources, so it follows the app's name string.
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium)
        // The card is drawn only while ended is non-null.
        ended?.let { message ->
            Card(
                Modifier.fillMaxWidth().testTag("ended_message"),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer),
            ) {
                Column(Modifier.padding(16.dp)) {
                    Text(message, color = MaterialTheme.colorScheme.onErrorContainer)
                    // The Dismiss button only calls dismissEnded; the card goes away once
                    // endedMessage emits null.
                    TextButton(onClick = vm::dismissEnded, modifier = Modifier.testTag("dismiss_ended")) { Text("Dismiss") }
                }
            }
        }
        Text("Look around with a demo account, or sign in with a token you have.")
        // Only one request runs at a time from this screen, since busy disables both buttons.
        Button(
            onClick = vm::tryDemo,
            enabled = !state.busy,
            modifier = Modifier.fillMaxWidth().testTag("try_demo"),
        ) {
            // While busy, a small spinner replaces the label inside the disabled button.
            if (state.busy) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp) else Text("Try the demo")
        }
        // The general error is shown here, while a token error is shown under the field instead.
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.testTag("welcome_error")) }
        // When tokenError is null, supportingText is null as well, so no helper row is drawn and
        // isError is false.
        OutlinedTextField(
            value = token,
            onValueChange = { token = it },
            label = { Text("Token") },
            singleLine = true,
            isError = state.tokenError != null,
            supportingText = state.tokenError?.let { msg -> { Text(msg) } },
            modifier = Modifier.fillMaxWidth().testTag("token_field"),
        )
        // useToken receives the field text exactly as typed; nothing trims it here.
        OutlinedButton(
            onClick = { vm.useToken(token) },
            enabled = !state.busy,
            modifier = Modifier.fillMaxWidth().testTag("use_token"),
        ) { Text("Use this token") }
    }
}
