/*
 * Shared placeholder for lists with nothing to show. The title, an optional subtitle and an
 * optional action are stacked and centred in a box tagged "empty_state" so UI tests can find it.
 */
package net.zenmelor.core.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** A centred title, an optional line under it and an optional action, for lists with nothing to show. */
@Composable
fun EmptyState(
    title: String,
    subtitle: String? = null,
    modifier: Modifier = Modifier,
    action: (@Composable () -> Unit)? = null,
) {
    // The caller's modifier decides the size; the box only centres its column within whatever
    // space it gets.
    Box(modifier.testTag("empty_state"), contentAlignment = Alignment.Center) {
        Column(
            Modifier.padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Centred text, so titles that wrap stay aligned under each other.
            Text(title, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
            // With no subtitle nothing is emitted, so spacedBy leaves no empty gap.
            if (subtitle != null) {
                Text(
                    subtitle,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                )
            }
            // Drawn last, under the text, and only when the caller passes one.
            action?.invoke()
        }
    }
}
