/*
 * Covers sign-in, the stored session and sign-out. The demo button and pasted tokens are driven
 * through the welcome screen, and a failed demo call is driven through WelcomeViewModel alone. A
 * restart is simulated by building a new Session over the same TokenStore. A 401 is forced by
 * resetting the server's social state, which must end the session and bring back the welcome
 * screen with a notice.
 */
package net.zenmelor.social

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.SavedStateHandle
import net.zenmelor.core.auth.TokenStore
import net.zenmelor.social.data.Session
import net.zenmelor.social.welcome.WelcomeViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class SessionTest : AppTest() {
    // Job 2: the demo button gets a token and signs in.
    @Test fun tryDemoSignsIn() {
        // No signIn here, so the app starts signed out.
        launch()
        rule.awaitTag("try_demo").performClick()
        rule.awaitTag("tab_feed").assertIsDisplayed()
        assertEquals("dana", app().container.session.me.value?.handle)
    }

    // Job 2: a failed demo request shows its message.
    @Test fun tryDemoFailureShowsMessage() {
        val good = System.getProperty("social.baseUrl")
        // Port 1 on the loopback address gives an unreachable server.
        System.setProperty("social.baseUrl", "http://127.0.0.1:1/social/api/v1")
        // AppContainer is built while the bad URL is set. finally puts the good URL back even if
        // construction throws, so later apps reach the server.
        val vm = try { WelcomeViewModel(AppContainer(app()), SavedStateHandle()) } finally { System.setProperty("social.baseUrl", good) }
        vm.tryDemo()
        awaitMain { vm.state.value.error != null }
        assertEquals("Can't reach the server. Check your connection and try again.", vm.state.value.error)
        // busy must be cleared after the failure, not only the error set.
        assertFalse(vm.state.value.busy)
    }

    // Job 3: empty, rejected and valid pasted tokens.
    @Test fun pastedToken() {
        launch()
        rule.awaitTag("use_token").performClick()
        // Tapping use with an empty field shows this message.
        rule.awaitText("Paste your token first.")
        rule.onNodeWithTag("token_field").performTextInput("not-a-token")
        rule.onNodeWithTag("use_token").performClick()
        rule.awaitText("That token didn't work. Check it and try again.")
        rule.onNodeWithTag("token_field").performTextClearance()
        rule.onNodeWithTag("token_field").performTextInput(WRITER)
        rule.onNodeWithTag("use_token").performClick()
        rule.awaitTag("tab_feed")
    }

    // Job 4: token, user and abilities survive a restart.
    @Test fun sessionSurvivesRestart() {
        signIn(READER)
        // A new Session over the same TokenStore reads back what signIn stored.
        val restored = Session(TokenStore(app(), "social"))
        assertEquals(READER, restored.token)
        assertEquals("ben", restored.me.value?.handle)
        // READER was signed in with only the read grant, so the restored session may not write.
        assertFalse(restored.canWrite.value)
    }

    // Job 4: a 401 ends the session and the welcome screen says so until dismissed.
    @Test fun unauthorizedEndsSession() {
        signIn()
        launch()
        rule.awaitTag("post_35")
        // After the reset, the server no longer knows the token, so the next request triggered by
        // the tab gets a 401.
        TestServer.server.social.reset()
        rule.onNodeWithTag("tab_notifications").performClick()
        rule.awaitText("Your demo session ended. Start again.")
        rule.onNodeWithTag("dismiss_ended").performClick()
        // The notice stays until dismissed, then goes away.
        rule.onNodeWithText("Your demo session ended. Start again.").assertDoesNotExist()
        rule.onNodeWithTag("try_demo").assertIsDisplayed()
    }

    // Job 4: sign out from the own profile.
    @Test fun signOutFromProfile() {
        signIn()
        launch()
        rule.awaitTag("tab_profile").performClick()
        rule.awaitTag("sign_out").performClick()
        rule.awaitTag("try_demo")
        // Signing out also clears the stored token.
        assertEquals(null, app().container.session.token)
    }
}
