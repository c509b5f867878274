package net.zenmelor.social

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import org.junit.Test

class LaunchTest : AppTest() {
    // Job 1: signed out shows the welcome screen.
    @Test fun signedOutShowsWelcome() {
        launch()
        rule.awaitTag("try_demo").assertIsDisplayed()
        rule.onNodeWithTag("tab_feed").assertDoesNotExist()
    }

    // Job 1: signed in shows the bar and the feed; the bar hides on a post; a tab keeps its state.
    @Test fun signedInShowsBarAndFeed() {
        signIn()
        launch()
        rule.awaitTag("post_35").performClick()
        rule.awaitTag("post_detail_list")
        rule.onNodeWithTag("tab_feed").assertDoesNotExist()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.awaitTag("tab_search").performClick()
        rule.awaitTag("search_field").performTextInput("ana")
        rule.onNodeWithTag("search_field").performImeAction()
        rule.awaitTag("person_ana")
        rule.onNodeWithTag("tab_feed").performClick()
        rule.awaitTag("post_35")
        rule.onNodeWithTag("tab_search").performClick()
        rule.awaitTag("person_ana").assertIsDisplayed()
    }
}
