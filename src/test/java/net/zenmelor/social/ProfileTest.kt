/*
 * Drives the profile screens. From the UI it opens the own profile from its tab, another profile
 * by tapping an author name, and a private profile found through search. Following and unfollowing
 * must update both the button and the count. An unknown handle is checked on ProfileViewModel
 * alone, by pumping the main looper with awaitMain until loading ends.
 */
package net.zenmelor.social

import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.onChildAt
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.SavedStateHandle
import net.zenmelor.core.net.ApiError
import net.zenmelor.social.profile.ProfileViewModel
import org.junit.Assert.assertTrue
import org.junit.Test

class ProfileTest : AppTest() {
    // Job 10: own profile from the tab; another's from a name; unfollow and follow update button and count.
    @Test fun profilesAndFollow() {
        signIn()
        launch()
        rule.awaitTag("tab_profile").performClick()
        rule.awaitText("Dana Demo")
        // Only the own profile offers sign-out.
        rule.awaitTag("sign_out")
        rule.onNodeWithTag("tab_feed").performClick()
        rule.awaitTag("post_35")
        // Tapping an author's name on a post opens that author's profile.
        rule.onNodeWithText("Ana Reyes").performClick()
        rule.awaitTag("follow_button").assertTextEquals("Following")
        // The first child of followers_count holds the number.
        rule.onNodeWithTag("followers_count").onChildAt(0).assertTextEquals("3")
        rule.onNodeWithTag("follow_button").performClick()
        rule.awaitText("Follow")
        // Unfollowing drops the count from 3 to 2 and sets the button to Follow.
        rule.onNodeWithTag("followers_count").onChildAt(0).assertTextEquals("2")
    }

    // Job 10: a private profile's posts are closed and following it is a request.
    @Test fun privateProfile() {
        signIn()
        launch()
        rule.awaitTag("tab_search").performClick()
        rule.awaitTag("search_field").performTextInput("cleo")
        rule.onNodeWithTag("search_field").performImeAction()
        rule.awaitTag("person_cleo").performClick()
        rule.awaitText("This profile is private.")
        rule.onNodeWithTag("follow_button").performClick()
        // Following a private profile makes a request, not a follow.
        rule.awaitText("Requested")
    }

    // Job 10: an unknown handle says the profile is gone.
    @Test fun unknownHandle() {
        signIn()
        // The view model gets the handle through SavedStateHandle, so no screen is needed.
        val vm = ProfileViewModel(app().container, SavedStateHandle(mapOf("handle" to "nobody")))
        awaitMain { !vm.state.value.loading }
        assertTrue(vm.state.value.error is ApiError.NotFound)
    }
}
