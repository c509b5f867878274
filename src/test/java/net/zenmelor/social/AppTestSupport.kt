package net.zenmelor.social

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import net.zenmelor.stubs.StubServer

/** One stand-in server for the test JVM; the app finds it through the `social.baseUrl` property. */
object TestServer {
    val server: StubServer by lazy {
        StubServer().also { System.setProperty("social.baseUrl", it.baseUrl(StubServer.SOCIAL)) }
    }
}

const val WRITER = "seed-writer-ana"
const val READER = "seed-reader-ben"

fun app(): SocialApp = ApplicationProvider.getApplicationContext()

/** Signs the app in with [token], as pasting it would; null asks for a demo token. */
fun signIn(token: String? = null) = runBlocking {
    val c = app().container
    if (token == null) {
        val r = c.api.demoToken("test")
        c.session.signIn(r.token, r.user, r.abilities)
    } else {
        val grant = if (token == READER) listOf("read") else listOf("read", "write")
        c.session.signIn(token, c.apiWithToken(token).me(), grant)
    }
}

fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

fun ComposeTestRule.awaitTag(tag: String): SemanticsNodeInteraction {
    waitUntil(10_000) { onAllNodesWithTag(tag, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
    return onNodeWithTag(tag, useUnmergedTree = true)
}

fun ComposeTestRule.awaitText(text: String, substring: Boolean = false): SemanticsNodeInteraction {
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    return onAllNodesWithText(text, substring)[0]
}
