/*
 * Drives the feed screens through MainActivity under Robolectric against the stub server that
 * AppTest provides. The first test pages through Following and then Discover, and checks that the
 * selected tab survives activity recreation. The second composes a post, shows its validation
 * error, and checks the published post both on screen and through the API.
 */
package net.zenmelor.social

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class FeedTest : AppTest() {
    // Job 5: Following pages in more at the end; Discover is its own list; the tab survives recreation.
    @Test fun feedTabsPageAndSurviveRecreation() {
        signIn()
        val scenario = launch()
        // post_35 is the newest seeded post on Following.
        rule.awaitTag("post_35")
        // Scrolling to post_1 only works if further pages load at the end of the list.
        rule.scrollUntilTag("post_1")
        rule.onNodeWithTag("feed_discover").performClick()
        rule.scrollUntilTag("post_33")
        // The chosen tab must come back selected after recreation.
        scenario.recreate()
        rule.awaitTag("feed_discover").assertIsSelected()
    }

    // Job 7: blank can't publish, a validation error shows under the field, the new post heads Following.
    @Test fun writePost() {
        signIn()
        launch()
        rule.awaitTag("post_35")
        rule.scrollUntilTag("post_20")
        rule.onNodeWithTag("compose_fab").performClick()
        rule.awaitTag("publish").assertIsNotEnabled()
        // 501 characters exceed the limit of 500 by one, so the server's error text must appear.
        rule.onNodeWithTag("compose_body").performTextInput("x".repeat(501))
        rule.onNodeWithTag("publish").performClick()
        rule.awaitText("Keep it under 500 characters.")
        rule.onNodeWithTag("compose_body").performTextClearance()
        rule.onNodeWithTag("compose_body").performTextInput("Hello from a test")
        rule.onNodeWithTag("visibility_followers").performClick()
        rule.onNodeWithTag("publish").performClick()
        // The stub gives the first new post the id 1000.
        rule.awaitTag("post_1000").assertIsDisplayed()
        rule.onNodeWithTag("feed_following").assertIsSelected()
        assertEquals("followers", runBlocking { app().container.api.post(1000).visibility })
    }
}
