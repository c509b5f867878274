package net.zenmelor.social

import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToLog
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import net.zenmelor.stubs.StubServer

/** The stand-in server of the running app test; the app finds it through the `social.baseUrl` property. */
object TestServer {
    lateinit var server: StubServer
        private set
    val started: Boolean get() = ::server.isInitialized

    /** Stops the current stand-in, if any, and starts a freshly seeded one for the apps created next. */
    fun restart() {
        if (started) server.close()
        server = StubServer().also { System.setProperty("social.baseUrl", it.baseUrl(StubServer.SOCIAL)) }
    }
}

/** Base of the app tests under Robolectric: a compose rule, and a fresh stand-in for each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * Earlier tests' apps live on in this JVM and share SessionEvents; moving the next test to a new
     * stand-in leaves their late calls unanswered, so no stale 401 can end the next test's session.
     */
    @After fun nextServer() = TestServer.restart()

    companion object {
        /** Starts the stand-in before the first app reads `social.baseUrl`. */
        @JvmStatic @BeforeClass fun server() {
            if (!TestServer.started) TestServer.restart()
        }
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
    await("tag $tag") { onAllNodesWithTag(tag, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
    return onNodeWithTag(tag)
}

fun ComposeTestRule.awaitText(text: String): SemanticsNodeInteraction {
    await("text $text") { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    return onAllNodesWithText(text)[0]
}

/** Waits for [condition]; on a time-out prints what the screen shows. */
private fun ComposeTestRule.await(what: String, condition: () -> Boolean) {
    try {
        waitUntil(10_000, condition)
    } catch (e: ComposeTimeoutException) {
        onRoot(useUnmergedTree = true).printToLog("TIMEOUT")
        throw AssertionError("not shown: $what", e)
    }
}

/** Runs the main looper until [condition] holds, for view models driven without a screen. */
fun awaitMain(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        Thread.sleep(10)
    }
}

/** Swipes the screen's list up until a node tagged [tag] is composed (pages load on the way). */
fun ComposeTestRule.scrollUntilTag(tag: String): SemanticsNodeInteraction {
    val end = System.currentTimeMillis() + 20_000
    while (onAllNodesWithTag(tag, useUnmergedTree = true).fetchSemanticsNodes().isEmpty()) {
        check(System.currentTimeMillis() < end) { "no node tagged $tag in " + onRoot(useUnmergedTree = true).printToString() }
        onAllNodes(hasScrollAction())[0].performTouchInput { swipeUp(centerY + height / 5, centerY - height / 5, 1_000) }
        Thread.sleep(20)
    }
    return onNodeWithTag(tag, useUnmergedTree = true)
}
