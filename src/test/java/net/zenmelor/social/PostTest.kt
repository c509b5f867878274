package net.zenmelor.social

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.SavedStateHandle
import kotlinx.coroutines.runBlocking
import net.zenmelor.core.net.ApiError
import net.zenmelor.social.post.PostDetailViewModel
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PostTest : AppTest() {
    // Job 6: a reaction shows on the feed and the post screen, and a change there reaches the feed.
    @Test fun reactionShowsEverywhere() {
        signIn()
        launch()
        rule.awaitTag("react_35").performClick()
        rule.awaitText("Like · 3")
        rule.onNodeWithTag("post_35").performClick()
        rule.awaitTag("post_detail_list")
        rule.onNodeWithTag("reactions_35", useUnmergedTree = true).assertTextEquals("Like · 3")
        rule.onNodeWithTag("react_more_35").performClick()
        rule.awaitTag("reaction_love").performClick()
        rule.awaitText("Love · 3")
        runBlocking { assertTrue(app().container.api.post(35).myReaction == "love") }
        rule.onNodeWithContentDescription("Back").performClick()
        rule.awaitTag("post_35")
        rule.onNodeWithTag("reactions_35", useUnmergedTree = true).assertTextEquals("Love · 3")
    }

    // Jobs 6 and 14: a refused reaction rolls back with the message, and "only read" makes the session read-only.
    @Test fun refusedReactionRollsBack() {
        runBlocking {
            val c = app().container
            c.session.signIn(READER, c.apiWithToken(READER).me(), null)
        }
        launch()
        rule.awaitTag("react_35").performClick()
        rule.awaitText("This token may only read.")
        rule.onNodeWithTag("reactions_35", useUnmergedTree = true).assertTextEquals("Like · 2")
        rule.onNodeWithTag("compose_fab").assertDoesNotExist()
        assertFalse(app().container.session.canWrite.value)
    }

    // Job 8: comments page by page, add one (count goes up).
    @Test fun commentsPageAndAdd() {
        signIn()
        launch()
        rule.awaitTag("post_35").performClick()
        rule.awaitTag("comment_1")
        rule.onNodeWithTag("comment_field").performTextInput("My comment")
        rule.onNodeWithTag("send_comment").performClick()
        rule.awaitText("26")
        rule.scrollUntilTag("comment_25")
        rule.scrollUntilTag("comment_1000")
    }

    // Job 8: deleting an own post after confirming takes it out of the feed.
    @Test fun deleteOwnPost() {
        signIn()
        runBlocking { app().container.api.createPost("Delete me", "public") }
        launch()
        rule.awaitTag("post_1000").performClick()
        rule.awaitTag("delete_post").performClick()
        rule.awaitTag("confirm_delete").performClick()
        rule.awaitTag("post_35").assertIsDisplayed()
        rule.onNodeWithTag("post_1000").assertDoesNotExist()
    }

    // Job 8: an unknown post says it is gone.
    @Test fun unknownPost() {
        signIn()
        val vm = PostDetailViewModel(app().container, SavedStateHandle(mapOf("id" to 9999L)))
        awaitMain { !vm.state.value.loading }
        assertTrue(vm.state.value.error is ApiError.NotFound)
    }
}
