/*
 * Walks the search tab through typing, submitting with the IME action, clearing, and tapping a
 * hashtag row. After each typed entry it advances the Robolectric main looper by 500 ms, so
 * delayed work posted while typing gets to run before the results are awaited.
 */
package net.zenmelor.social

import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.robolectric.shadows.ShadowLooper

class SearchTest : AppTest() {
    // Job 9: typing finds people, tags and posts; a tag row searches it; no results; clearing.
    @Test fun searchFlow() {
        signIn()
        launch()
        rule.awaitTag("tab_search").performClick()
        rule.awaitTag("search_field").performTextInput("an")
        // Lets the search that follows typing run without pressing submit.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        rule.awaitTag("person_ana")
        // Appends to the text already there, so the query becomes "anx".
        rule.onNodeWithTag("search_field").performTextInput("x")
        rule.onNodeWithTag("search_field").performImeAction()
        rule.awaitText("No results for \"anx\"")
        rule.onNodeWithContentDescription("Clear").performClick()
        // Clearing goes back to the empty prompt, not to the last results.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        rule.awaitText("Find people and posts")
        rule.onNodeWithTag("search_field").performTextInput("kot")
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        // The hashtag row replaces the query with the tag and runs it.
        rule.awaitTag("hashtag_kotlin").performClick()
        rule.awaitTag("post_34")
        rule.onNodeWithTag("search_field").assertTextContains("#kotlin")
    }
}
