package net.zenmelor.social.ui

import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId

/**
 * Expose Compose `testTag` values as Android resource ids on the semantics
 * tree, so uiautomator can target elements by id.
 */
fun Modifier.tagsAsIds(): Modifier = this.semantics { testTagsAsResourceId = true }
