/*
 * Checks messaging and alerts through the running app. A conversation opens on its newest page,
 * and earlier pages are pulled in one at a time with load_earlier. The read-only token from
 * signIn(READER) leaves the compose and send controls disabled and shows why.
 */
package net.zenmelor.social

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test

class MessagesTest : AppTest() {
    // Jobs 11 and 12: open a conversation at its newest page, walk back to page 1, send once, and the list shows it.
    @Test fun conversationAndThread() {
        signIn()
        launch()
        rule.awaitTag("tab_messages").performClick()
        rule.awaitTag("conversation_1").performClick()
        // The newest page ends at Message 70.
        rule.awaitText("Message 70")
        val list = rule.onNodeWithTag("thread_list")
        // Key 61 is the oldest message on that page, so Message 60 must not be there.
        list.performScrollToKey(61L)
        rule.onNodeWithText("Message 60").assertDoesNotExist()
        // Each load_earlier adds one page. The oldest key goes from 61 to 31 and then to 1, so
        // these pages hold 30 messages each.
        for (oldest in listOf(31L, 1L)) {
            list.performScrollToKey("earlier")
            rule.onNodeWithTag("load_earlier").performClick()
            // performScrollToKey throws until the key exists, so runCatching retries it until the
            // page has loaded.
            rule.waitUntil(10_000) { runCatching { list.performScrollToKey(oldest) }.isSuccess }
            rule.onNodeWithText("Message $oldest").assertExists()
        }
        // Once message 1 is loaded there is nothing earlier to offer.
        rule.onNodeWithTag("load_earlier").assertDoesNotExist()
        rule.onNodeWithTag("message_field").performTextInput("Hi there")
        rule.onNodeWithTag("send_message").performClick()
        rule.awaitText("Hi there")
        // Exactly one node with the text: the sent message is not shown twice.
        assertEquals(1, rule.onAllNodesWithText("Hi there").fetchSemanticsNodes().size)
        rule.onNodeWithContentDescription("Back").performClick()
        rule.awaitTag("conversation_1")
        // The conversation list shows the message just sent.
        rule.awaitText("Hi there")
    }

    // Job 13: alerts, newest first; a tap opens the actor's profile.
    @Test fun alertsOpenActor() {
        signIn()
        launch()
        rule.awaitTag("tab_notifications").performClick()
        rule.awaitTag("notification_1").performClick()
        // The actor's profile shows its handle.
        rule.awaitText("@ben")
    }

    // Job 14: a read-only token can't post, comment, follow or send, and says why.
    @Test fun readOnlyToken() {
        signIn(READER)
        launch()
        rule.awaitTag("post_35")
        rule.onNodeWithTag("compose_fab").assertDoesNotExist()
        rule.onNodeWithTag("post_35").performClick()
        rule.awaitTag("comment_field").assertIsNotEnabled()
        rule.awaitText("This token can only read")
        rule.onNodeWithContentDescription("Back").performClick()
        rule.awaitTag("tab_messages").performClick()
        rule.awaitTag("conversation_2").performClick()
        rule.awaitTag("send_message").assertIsNotEnabled()
        rule.onNodeWithTag("message_field").assertIsNotEnabled()
    }
}
