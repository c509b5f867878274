package net.zenmelor.social.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import net.zenmelor.social.AppContainer
import net.zenmelor.social.SocialApp

/**
 * Resolve a ViewModel from the current [LocalViewModelStoreOwner],
 * constructing it with the manual [AppContainer] plus a [SavedStateHandle].
 */
@Composable
inline fun <reified VM : ViewModel> socialViewModel(
    crossinline create: (AppContainer, SavedStateHandle) -> VM,
): VM {
    // Requires the application class to be SocialApp, otherwise the cast throws.
    val container = (LocalContext.current.applicationContext as SocialApp).container
    val owner = checkNotNull(LocalViewModelStoreOwner.current) {
        "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
    }
    // The factory runs only when the owner holds no instance of this type yet.
    return viewModel(owner) {
        create(container, createSavedStateHandle())
    }
}

/**
 * The hand-rolled composition root, obtained from the application.
 */
@Composable
fun appContainer(): AppContainer = (LocalContext.current.applicationContext as SocialApp).container

/** Collect snack messages into a host state while in composition. */
@Composable
fun CollectSnacks(messages: SnackMessages, host: SnackbarHostState) {
    // showSnackbar suspends until dismissed, so messages show one at a time. Collection stops on
    // leaving composition and restarts only for a different instance.
    LaunchedEffect(messages) {
        messages.flow.collect { host.showSnackbar(it) }
    }
}
