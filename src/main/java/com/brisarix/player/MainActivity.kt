/*
 * Hosts the app's single-activity Compose UI. The activity installs a themed AppNavigation, which
 * keeps the current screen as remembered state. That state changes in response to splash
 * view-model states, a forced-resync flag, back presses and the mini player's callbacks. Screens
 * are drawn by one AppNavigationScreenContent instance that reads and writes the same state
 * holders. AnimatedContent animates each screen change in a direction chosen by getScreenDepth. A
 * mini player sits over the content while a minimised URL is set and the full player is not
 * showing.
 */
package com.brisarix.player

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brisarix.player.data.local.UserPreferencesRepository
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.sanitizeMediaId
import com.brisarix.player.presentation.screens.MiniPlayer
import com.brisarix.player.presentation.viewmodels.HomeViewModel
import com.brisarix.player.presentation.viewmodels.SplashUiState
import com.brisarix.player.presentation.viewmodels.SplashViewModel
import com.brisarix.player.ui.theme.PrincePlayerTheme
import com.brisarix.player.utils.DeviceService
import kotlinx.coroutines.launch

/**
 * Passes finish() down as onExitApp, so the composables can close the app without holding a
 * reference to the activity.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { PrincePlayerTheme { AppNavigation(onExitApp = { finish() }) } }
    }
}

/**
 * Owns all navigation state and decides which screen is shown. Every transition is a plain write
 * to currentScreen, which AnimatedContent then picks up.
 */
@Composable
fun AppNavigation(onExitApp: () -> Unit) {
    val context = LocalContext.current
    val homeViewModel: HomeViewModel = viewModel()
    val splashViewModel: SplashViewModel = viewModel()
    
    val mediaDetailState = homeViewModel.mediaDetail.collectAsState()
    
    // The states are shared with AppNavigationScreenContent, which the screens write through.
    val currentScreenState = remember { mutableStateOf<Screen>(Screen.Splash) }
    // The delegate reads and writes the same holder that the screen content receives, so a screen
    // changed there also recomposes this function.
    var currentScreen by currentScreenState
    // Only ever set to Home, when playlist selection opens from Home. Back from playlist selection
    // then returns to Home instead of exiting.
    var previousScreen by remember { mutableStateOf<Screen?>(null) }
    val errorMessageState = remember { mutableStateOf("") }
    var errorMessage by errorMessageState
    val minVersionState = remember { mutableStateOf("") }
    var minVersion by minVersionState
    
    // Minimized Player State
    val minimizedVideoUrlState = remember { mutableStateOf<String?>(null) }
    var minimizedVideoUrl by minimizedVideoUrlState
    val minimizedChannelState = remember { mutableStateOf<ChannelModel?>(null) }
    var minimizedChannel by minimizedChannelState
    
    // Exit Confirmation State
    var backPressedTime by remember { mutableStateOf(0L) }
    val coroutineScope = rememberCoroutineScope()
    
    val isTV = remember { DeviceService.isTvDevice(context) }
    val selectedTab by homeViewModel.selectedTab.collectAsState()
    // Resolved here because stringResource is composable and cannot be called inside the
    // LaunchedEffect below.
    val appExpiredMessage = stringResource(R.string.app_expired_message)

    val splashStateHolder = splashViewModel.uiState.collectAsState()
    val splashState by splashStateHolder
    // Keyed on the splash state, so the block runs again each time the view model emits a state
    // that is not equal to the last one. Each state maps to exactly one screen.
    LaunchedEffect(splashState) {
        when (val state = splashState) {
            is SplashUiState.NavigateToHome -> {
                // Initial data loading starts before Home is shown, so the screen does not open
                // with nothing requested.
                homeViewModel.loadInitialData()
                currentScreen = Screen.Home
            }
            is SplashUiState.NavigateToSync -> currentScreen = Screen.DataSync
            is SplashUiState.NavigateToPlaylistSelection -> {
                // Only Home is remembered here; from any other screen, Back on playlist selection
                // exits the app.
                if (currentScreen is Screen.Home) {
                    previousScreen = currentScreen
                }
                currentScreen = Screen.PlaylistSelection(
                    playlists = state.playlists,
                    deviceStatus = state.deviceStatus
                )
            }
            is SplashUiState.NavigateToLogin -> {
                errorMessage = state.message
                currentScreen = Screen.Login
            }
            is SplashUiState.SubscriptionExpired -> {
                // For example, contactInfo "x" makes the message end with a new line and "Contact:
                // x"; a null contactInfo adds nothing.
                val info = if (state.contactInfo != null) "\nContact: ${state.contactInfo}" else ""
                currentScreen = Screen.SubscriptionExpired(
                    message = state.message + info,
                    expiryDate = state.expiryDate,
                    isAppExpiry = false
                )
            }
            is SplashUiState.AppSubscriptionExpired -> {
                val info = if (state.contactInfo != null) "\nContact: ${state.contactInfo}" else ""
                currentScreen = Screen.SubscriptionExpired(
                    message = appExpiredMessage + info,
                    expiryDate = null,
                    isAppExpiry = true
                )
            }
            is SplashUiState.UpdateRequired -> {
                minVersion = state.minVersion
                currentScreen = Screen.UpdateRequired
            }
            is SplashUiState.Error -> {
                errorMessage = state.message
                currentScreen = Screen.Error
            }
            is SplashUiState.Maintenance -> {
                val info = if (state.contactInfo != null) "\nContact: ${state.contactInfo}" else ""
                errorMessage = state.message + info
                currentScreen = Screen.Error
            }
            SplashUiState.Loading -> {
                // Loading only sends PlaylistSelection back to Splash; every other screen stays
                // put while loading runs.
                if (currentScreen is Screen.PlaylistSelection) {
                    currentScreen = Screen.Splash
                }
            }
        }
    }

    // Redirect to data sync when a forced resync was requested
    val forceResyncRequested by homeViewModel.forceResyncRequested.collectAsState()
    LaunchedEffect(forceResyncRequested) {
        if (forceResyncRequested) {
            // The flag is cleared first so it cannot redirect again. When the key turns false, the
            // effect reruns but the if skips it.
            homeViewModel.clearForceResyncFlag()
            currentScreen = Screen.DataSync
        }
    }

    // Starts playback in the composition's coroutine scope
    val navigateToPlayer: (String, ChannelModel?, Long, Screen) -> Unit = { url, channel, startPos, fromScreen ->
        coroutineScope.launch {
            // openVideoPlayer writes the minimised player and the current screen through their states.
            openVideoPlayer(
                homeViewModel, url, channel, startPos, fromScreen,
                minimizedVideoUrlState, minimizedChannelState, currentScreenState
            )
        }
    }

    // On TV, Home with any tab other than 0 disables this handler, so Back is not intercepted
    // here. For example, TV, Home and tab 2 means the handler is disabled.
    BackHandler(enabled = !isTV || currentScreen !is Screen.Home || selectedTab == 0) {
        when (val screen = currentScreen) {
            is Screen.VideoPlayer -> {
                // Return to the screen the player was opened from, if any
                if (screen.fromScreen != null) {
                    currentScreen = screen.fromScreen
                } else {
                    // Movie or series played without a source screen
                    val channel = screen.channel
                    if (channel != null && channel.type != "live") {
                        // Strips an episode suffix, so id "123_ep_4" becomes "123" before
                        // sanitising. An id without the marker is kept whole.
                        val rawId = channel.id.substringBefore("_ep_")
                        val cleanId = sanitizeMediaId(rawId)
                        val currentType = channel.type
                        // Any single match counts as a series. The checks cover the type, an
                        // episode id, and the English or Arabic keyword in the category or genre,
                        // all case-insensitive.
                        val isSeries = currentType.equals("series", true) || 
                                       channel.id.contains("_ep_") ||
                                       channel.categoryId?.contains("series", true) == true ||
                                       channel.categoryId?.contains("مسلسلات", true) == true ||
                                       channel.genre?.contains("series", true) == true ||
                                       channel.genre?.contains("مسلسلات", true) == true
                        // A match forces type "series", so the detail screen is opened as a series
                        // even when the played item carried another type.
                        val resolvedType = if (isSeries) "series" else currentType
                        
                        // Fallback to Details screen instead of just Home
                        currentScreen = Screen.MovieDetail(channel.copy(id = cleanId, type = resolvedType))
                    } else {
                        currentScreen = Screen.Home
                    }
                }
            }
            is Screen.MovieDetail -> {
                // Returns to the screen the detail page was opened from, or to Home when none was
                // recorded.
                currentScreen = screen.fromScreen ?: Screen.Home
            }
            is Screen.Search -> {
                currentScreen = Screen.Home
            }
            is Screen.Home -> {
                val now = System.currentTimeMillis()
                // Two presses within 2000 ms exit; a slower second press only restarts the window
                // and shows the toast again.
                if (now - backPressedTime < 2000) {
                    onExitApp()
                } else {
                    backPressedTime = now
                    Toast.makeText(context, "Press back again to exit", Toast.LENGTH_SHORT).show()
                }
            }
            is Screen.Login -> {
                onExitApp()
            }
            is Screen.PlaylistSelection -> {
                if (previousScreen is Screen.Home) {
                    // Restore previous screen (keep current playlist)
                    val prefs = UserPreferencesRepository(context)
                    val lastSyncedUrl = prefs.getLastSyncedPlaylistUrl()
                    // The last synced URL is written back as the selected playlist. When none is
                    // stored, the selection is left as it is.
                    if (!lastSyncedUrl.isNullOrEmpty()) {
                        prefs.saveSelectedPlaylistUrl(lastSyncedUrl)
                    }
                    currentScreen = Screen.Home
                    previousScreen = null
                } else {
                    // Otherwise exit
                    onExitApp()
                }
            }
            else -> {
                onExitApp()
            }
        }
    }

    // Reopens the minimised video in the full player from position 0. The current screen is passed
    // as the source, so Back from the player returns here.
    val onMaximize = remember(navigateToPlayer) {
        { 
            val channel = minimizedChannel
            // The !! relies on this only being called while the overlay is visible, which requires
            // a non-null URL. Both arguments are evaluated before the state is cleared below.
            navigateToPlayer(minimizedVideoUrl!!, channel, 0L, currentScreen)
            minimizedVideoUrl = null
            minimizedChannel = null 
        }
    }

    // Clearing both values hides the mini player overlay and forgets the minimised channel.
    val onClose = remember {
        {
            minimizedVideoUrl = null
            minimizedChannel = null
        }
    }

    // Built once: it reads and writes the shared states above, so it needs no rebuilding.
    val screenContent = remember {
        // It receives state holders rather than values, so the writes it makes reach the variables
        // above.
        AppNavigationScreenContent(
            splashViewModel, isTV, homeViewModel, navigateToPlayer, context, currentScreenState, errorMessageState,
            splashStateHolder, minVersionState, mediaDetailState, minimizedVideoUrlState, minimizedChannelState, coroutineScope
        )
    }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // The player always slides vertically; other changes pick a direction from the depth of
        // each screen.
        AnimatedContent(
            targetState = currentScreen,
            transitionSpec = {
                val initialDepth = getScreenDepth(this.initialState)
                val targetDepth = getScreenDepth(this.targetState)

                if (this.targetState is Screen.VideoPlayer || this.initialState is Screen.VideoPlayer) {
                    // Opening the player slides it up from the bottom by its full height while the
                    // old screen fades. Leaving the player reverses this.
                    if (this.targetState is Screen.VideoPlayer) {
                        // Opening full screen
                        slideInVertically(animationSpec = tween(400)) { it }
                            .togetherWith(fadeOut(animationSpec = tween(400)))
                    } else {
                        // Leaving the player
                        (fadeIn(animationSpec = tween(400)))
                            .togetherWith(slideOutVertically(animationSpec = tween(400)) { it })
                    }
                } else {
                    // For example, Home (3) to Search (4) is deeper: the new screen slides in from
                    // the right while the old one shifts a third of its width left. Search to Home
                    // reverses this. Login (1) and SubscriptionExpired (1) cross-fade.
                    if (targetDepth > initialDepth) {
                        // Screen going DEEPER (Right to Left)
                        slideInHorizontally(animationSpec = tween(400)) { it }
                            .togetherWith(slideOutHorizontally(animationSpec = tween(400)) { -it / 3 })
                    } else if (targetDepth < initialDepth) {
                        // Screen going UP (Left to Right)
                        slideInHorizontally(animationSpec = tween(400)) { -it / 3 }
                            .togetherWith(slideOutHorizontally(animationSpec = tween(400)) { it })
                    } else {
                        // Same depth: cross-fade
                        (fadeIn(animationSpec = tween(400))).togetherWith(fadeOut(animationSpec = tween(400)))
                    }
                }
            },
            label = "ScreenTransition"
        ) { targetScreen ->
            screenContent(this, targetScreen)
        }

        // Mini player overlay while a video is minimized
        if (minimizedVideoUrl != null && currentScreen !is Screen.VideoPlayer) {
            // The 80 dp bottom padding lifts the mini player above the bottom edge at the lower
            // right corner.
            Box(modifier = Modifier.align(Alignment.BottomEnd).padding(end = 16.dp, bottom = 80.dp)) {
                 MiniPlayer(
                     url = minimizedVideoUrl!!,
                     onMaximize = onMaximize,
                     onClose = onClose
                 )
            }
        }
    }
}

/** Returns a numeric depth for each screen to determine navigation direction */
fun getScreenDepth(screen: Screen): Int = when (screen) {
    is Screen.Splash -> 0
    is Screen.Login -> 1
    is Screen.SubscriptionExpired -> 1
    is Screen.UpdateRequired -> 2
    is Screen.DataSync -> 2
    is Screen.PlaylistSelection -> 2
    is Screen.Home -> 3
    is Screen.Search -> 4
    is Screen.MovieDetail -> 4
    is Screen.VideoPlayer -> 5 // Player is deep
    else -> 3
}
