/*
 * A spinner centred in a box tagged "loading_state".
 */
package net.zenmelor.core.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/** A centred spinner for a first load. */
@Composable
fun LoadingState(modifier: Modifier = Modifier) {
    // Fills whatever the caller's modifier gives it, and centres the indicator there.
    Box(modifier.testTag("loading_state"), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}
