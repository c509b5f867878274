/*
 * Shared failure view: the message in the theme's error colour above a "Try again" button, centred
 * in a box tagged "error_state".
 */
package net.zenmelor.core.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** A failure message with a retry button. */
@Composable
fun ErrorState(message: String, onRetry: () -> Unit, modifier: Modifier = Modifier) {
    // The caller's modifier sets the size; the content is centred inside it.
    Box(modifier.testTag("error_state"), contentAlignment = Alignment.Center) {
        Column(
            Modifier.padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // error colour marks this as a failure.
            Text(message, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
            // onRetry is passed through unchanged. The "retry" tag lets tests press the button.
            Button(onClick = onRetry, modifier = Modifier.testTag("retry")) { Text("Try again") }
        }
    }
}
