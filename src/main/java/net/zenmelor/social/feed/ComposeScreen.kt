/*
 * Screen for writing a new text post. The draft text and visibility choice live in saveable local
 * state and go to ComposeViewModel.publish when Publish is tapped. The view model's state flow
 * drives the spinner, the field error and completion, and its canWrite flow gates posting.
 * Messages from vm.snacks reach the snackbar through CollectSnacks. The screen leaves through
 * onDone, either from the back arrow or once state.done turns true.
 */
package net.zenmelor.social.feed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import net.zenmelor.social.SocialApp
import net.zenmelor.social.ui.CollectSnacks

/**
 * Each pair is the value passed to publish and the label shown. List order sets each segment's
 * position and its shape index.
 */
private val visibilities = listOf(
    "public" to "Public",
    "followers" to "Followers",
    "private" to "Only me",
)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ComposeScreen(onDone: () -> Unit) {
    // The cast throws ClassCastException if the application object is not a SocialApp.
    val container = (LocalContext.current.applicationContext as SocialApp).container
    // viewModel keeps one instance per owner, so the initializer runs only on first creation. It
    // builds the SavedStateHandle from that creation's extras.
    val vm: ComposeViewModel = viewModel(factory = viewModelFactory { initializer { ComposeViewModel(container, createSavedStateHandle()) } })
    // Collection pauses while the lifecycle is below STARTED.
    val state by vm.state.collectAsStateWithLifecycle()
    val canWrite by vm.canWrite.collectAsStateWithLifecycle()

    // rememberSaveable keeps the draft across configuration changes and process recreation. The
    // default visibility matches the first segment.
    var body by rememberSaveable { mutableStateOf("") }
    var visibility by rememberSaveable { mutableStateOf("public") }
    val snackbar = remember { SnackbarHostState() }
    CollectSnacks(vm.snacks, snackbar)

    // Keyed on state.done, so the effect reruns whenever the flag changes. The first run with
    // false does nothing, and onDone fires once the view model reports success.
    LaunchedEffect(state.done) { if (state.done) onDone() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("New post") },
                navigationIcon = { IconButton(onClick = onDone) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") } },
                actions = {
                    Button(
                        onClick = { vm.publish(body, visibility) },
                        enabled = canWrite && body.isNotBlank() && !state.posting,
                        modifier = Modifier.padding(end = 8.dp).testTag("publish"),
                    ) {
                        // While posting, the spinner replaces the label. The enabled check above
                        // also disables the button, so it cannot start a second publish.
                        if (state.posting) CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                        else Text("Publish")
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).imePadding().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The warning appears together with the disabled Publish button, so the user can see
            // why posting is blocked.
            if (!canWrite) {
                Text("That token may only read, so you can't post with it.", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
            }
            // A null fieldError leaves the field unmarked with no supporting text. Any message
            // turns on the error styling and is shown under the field.
            OutlinedTextField(
                value = body,
                onValueChange = { body = it },
                placeholder = { Text("What's on your mind?") },
                modifier = Modifier.fillMaxWidth().heightIn(min = 160.dp).testTag("compose_body"),
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
                isError = state.fieldError != null,
                supportingText = state.fieldError?.let { msg -> { Text(msg) } },
            )
            Text("Who can see this", style = MaterialTheme.typography.labelLarge)
            // Only one segment is selected at a time, because selection compares each value with
            // the single visibility string.
            SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                // The pair is destructured into value and label. itemShape(index, 3) rounds only
                // the outer corners of segments 0 and 2.
                visibilities.forEachIndexed { index, (value, label) ->
                    SegmentedButton(
                        selected = visibility == value,
                        onClick = { visibility = value },
                        shape = SegmentedButtonDefaults.itemShape(index, visibilities.size),
                        label = { Text(label) },
                        modifier = Modifier.testTag("visibility_$value"),
                    )
                }
            }
            // This is a static hint shown on every visit, whatever the state.
            Text("Text posts only for now. Add photos from the website.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}
