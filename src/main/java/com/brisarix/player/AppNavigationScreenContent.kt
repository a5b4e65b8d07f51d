/*
 * Renders the screen for the current navigation target inside an animated container and turns each
 * screen's callbacks into writes to shared navigation state. Callbacks switch screens by assigning
 * currentScreenState. They also store the error text, the minimum version and the minimized-player
 * data in the other mutable states. Playback always goes through navigateToPlayer, which gets a
 * URL, a channel model, a start position and the screen to return to. Selected items are routed by
 * type: live items play at once, series and episodes open the detail screen or play an episode,
 * and movies either resume or open details. The companion helpers build episode ids of the form
 * seriesId_ep_episodeId and search the watch history for the saved progress that sets the start
 * position.
 */
package com.brisarix.player

import android.content.Context

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

import com.brisarix.player.data.local.UserPreferencesRepository
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.EpisodeModel
import com.brisarix.player.data.models.MediaDetailModel
import com.brisarix.player.data.models.WatchProgressModel
import com.brisarix.player.data.models.sanitizeMediaId
import com.brisarix.player.presentation.navigation.MainScreen
import com.brisarix.player.presentation.screens.ConnectionErrorScreen
import com.brisarix.player.presentation.screens.DataSyncScreen
import com.brisarix.player.presentation.screens.LoginScreen
import com.brisarix.player.presentation.screens.MediaDetailScreen
import com.brisarix.player.presentation.screens.PlaylistSelectionScreen
import com.brisarix.player.presentation.screens.SearchScreen
import com.brisarix.player.presentation.screens.SplashScreen
import com.brisarix.player.presentation.screens.SubscriptionExpiredScreen
import com.brisarix.player.presentation.screens.TvHomeScreen
import com.brisarix.player.presentation.screens.TvLoginScreen
import com.brisarix.player.presentation.screens.TvMediaDetailScreen
import com.brisarix.player.presentation.screens.TvPlaylistSelectionScreen
import com.brisarix.player.presentation.screens.UpdateRequiredScreen
import com.brisarix.player.presentation.screens.VideoPlayerScreen
import com.brisarix.player.presentation.viewmodels.HomeViewModel
import com.brisarix.player.presentation.viewmodels.SplashUiState
import com.brisarix.player.presentation.viewmodels.SplashViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Content of the app navigation's animated container: renders the screen that matches
 * the current navigation target and wires its callbacks to the shared navigation state.
 */
class AppNavigationScreenContent(
    private val splashViewModel: SplashViewModel,
    private val isTv: Boolean,
    private val homeViewModel: HomeViewModel,
    private val navigateToPlayer: (String, ChannelModel, Long, Screen) -> Unit,
    private val context: Context,
    private val currentScreenState: MutableState<Screen>,
    private val errorMessageState: MutableState<String>,
    private val splashState: State<SplashUiState>,
    private val minVersionState: MutableState<String>,
    private val mediaDetailState: State<MediaDetailModel?>,
    private val minimizedVideoUrlState: MutableState<String?>,
    private val minimizedChannelState: MutableState<ChannelModel?>,
    private val scope: CoroutineScope,
) {

    /**
     * Because this is an operator function, the instance is called like a composable function with
     * the current target, and each branch of the when draws exactly one screen.
     */
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, currentScreen: Screen) {
        when (currentScreen) {
            // The splash screen receives only the view model, and this branch writes no navigation
            // state itself.
            Screen.Splash -> {
                SplashScreen(splashViewModel)
            }
            is Screen.PlaylistSelection -> {
                // Preselect the saved playlist, falling back to the last synced one
                val currentPlaylistUrl = remember {
                    // The repository is created and read inside remember, so the preferences are
                    // read once while this branch stays composed, not on every recomposition.
                    val prefs = UserPreferencesRepository(context)
                    val savedUrl = prefs.getSelectedPlaylistUrl()
                    val lastSynced = prefs.getLastSyncedPlaylistUrl()
                    if (!savedUrl.isNullOrEmpty()) savedUrl else if (!lastSynced.isNullOrEmpty()) lastSynced else null
                }
                if (isTv) {
                    // The TV variant is not given deviceStatus directly, but its selection
                    // callback still forwards the current screen's deviceStatus along with the
                    // chosen playlist.
                    TvPlaylistSelectionScreen(playlists = currentScreen.playlists, currentPlaylistUrl = currentPlaylistUrl, onPlaylistSelected = {
                        splashViewModel.onPlaylistSelected(it, currentScreen.deviceStatus)
                    })
                } else {
                    // The phone variant receives the same preselected URL under the lastSyncedUrl
                    // parameter, together with the device status.
                    PlaylistSelectionScreen(playlists = currentScreen.playlists, deviceStatus = currentScreen.deviceStatus, lastSyncedUrl = currentPlaylistUrl, onPlaylistSelected = {
                        splashViewModel.onPlaylistSelected(it, currentScreen.deviceStatus)
                    })
                }
            }
            Screen.DataSync -> {
                // Sync work is handed to the home view model. Completion only switches the target
                // to Home.
                DataSyncScreen(
                    homeViewModel,
                    onSyncComplete = {
                        currentScreenState.value = Screen.Home
                    }
                )
            }
            // Both login variants clear errorMessageState before retrying, so an old message does
            // not stay on screen during the new check. The loading flag is true only while
            // splashState is Loading.
            Screen.Login -> {
                if (isTv) {
                    // On TV, the connect button retries with the arguments (true, false) and the
                    // silent check with (false, true). Cancelling turns on demo mode before
                    // switching to Home.
                    TvLoginScreen(onConnectClick = {
                        errorMessageState.value = ""
                        splashViewModel.retryCheck(true, false)
                    },
                        onSilentCheck = {
                            splashViewModel.retryCheck(false, true)
                        }, onCancelClick = {
                            homeViewModel.activateDemoMode()
                            currentScreenState.value = Screen.Home
                        }, isLoading = splashState.value is SplashUiState.Loading, statusMessage = errorMessageState.value
                    )
                } else {
                    // onUpdateRequired stores the minimum version before switching screens, so the
                    // UpdateRequired branch reads the new value when it composes.
                    LoginScreen(onConnectClick = {
                        errorMessageState.value = ""
                        splashViewModel.retryCheck(true)
                    }, onDemoClick = {
                        homeViewModel.activateDemoMode()
                        currentScreenState.value = Screen.Home
                    }, isLoading = splashState.value is SplashUiState.Loading, errorMessage = errorMessageState.value, onUpdateRequired = {
                        minVersionState.value = it
                        currentScreenState.value = Screen.UpdateRequired
                    }
                    )
                }
            }
            Screen.Home -> {
                if (isTv) {
                    // Home on TV accepts any non-empty stream URL. The phone branch below requires
                    // an "http" prefix instead.
                    TvHomeScreen(
                        homeViewModel = homeViewModel,
                        onChannelSelected = { channel, savedPos ->
                            val isSeriesOrEpisode = channel.type.equals("series", true) ||
                                (channel.categoryId?.contains("series", true) == true) ||
                                (channel.categoryId?.contains("مسلسلات", true) == true) ||
                                (channel.genre?.contains("series", true) == true) ||
                                (channel.genre?.contains("مسلسلات", true) == true)
                            if (channel.type == "live") {
                                // A live item always starts at position 0. A live item with a null
                                // or empty URL does nothing, and the screen stays as it is.
                                val liveUrl = channel.streamUrl
                                if (!liveUrl.isNullOrEmpty()) {
                                    // The current screen (Home) is passed as the return target, so
                                    // leaving the player comes back here.
                                    navigateToPlayer(liveUrl, channel, 0L, currentScreenState.value)
                                }
                            } else if (isSeriesOrEpisode) {
                                val urlToUse = channel.streamUrl
                                // An episode id (one containing "_ep_") that has a URL plays
                                // directly. A negative saved position is clamped to 0, so -1
                                // becomes 0.
                                if (channel.id.contains("_ep_") && !urlToUse.isNullOrEmpty()) {
                                    navigateToPlayer(urlToUse, channel, savedPos.coerceAtLeast(0L), currentScreenState.value)
                                } else {
                                    // The episode suffix is cut off to get the series id, so
                                    // "abc_ep_5" becomes sanitizeMediaId("abc"). An id without
                                    // "_ep_" is kept whole. The type is forced to "series" for the
                                    // detail screen.
                                    val seriesId = sanitizeMediaId(channel.id.substringBefore("_ep_"))
                                    val seriesModel = channel.copy(id = seriesId, type = "series")
                                    // Details are requested before the switch, so mediaDetailState
                                    // can fill while the detail screen composes.
                                    homeViewModel.fetchMediaDetails(seriesModel)
                                    currentScreenState.value = Screen.MovieDetail(seriesModel, fromScreen = currentScreenState.value)
                                }
                            } else {
                                val urlToUse = channel.streamUrl
                                // A movie resumes directly only when the saved position is
                                // positive. A position of 0 opens the detail screen instead, where
                                // playback can start.
                                if (savedPos > 0L && !urlToUse.isNullOrEmpty()) {
                                    navigateToPlayer(urlToUse, channel, savedPos, currentScreenState.value)
                                } else {
                                    val movieId = sanitizeMediaId(channel.id.substringBefore("_ep_"))
                                    val movieModel = channel.copy(id = movieId)
                                    homeViewModel.fetchMediaDetails(movieModel)
                                    currentScreenState.value = Screen.MovieDetail(movieModel, fromScreen = currentScreenState.value)
                                }
                            }
                        }, onChangePlaylist = {
                            splashViewModel.changePlaylist()
                        }
                    )
                } else {
                    // The phone home screen routes selections the same way as TV, but a URL must
                    // start with "http". It also offers a way into search.
                    MainScreen(
                        onChannelSelected = { channel, savedPos ->
                            val isSeriesOrEpisode = channel.type.equals("series", true) ||
                                (channel.categoryId?.contains("series", true) == true) ||
                                (channel.categoryId?.contains("مسلسلات", true) == true) ||
                                (channel.genre?.contains("series", true) == true) ||
                                (channel.genre?.contains("مسلسلات", true) == true)
                            if (channel.type == "live") {
                                val liveUrl = channel.streamUrl
                                if (liveUrl != null && liveUrl.startsWith("http")) {
                                    navigateToPlayer(liveUrl, channel, 0L, currentScreenState.value)
                                }
                            } else if (isSeriesOrEpisode) {
                                val urlToUse = channel.streamUrl
                                // As on TV, a series episode plays directly only when its id
                                // contains "_ep_". Otherwise the series detail screen opens with
                                // the episode suffix removed.
                                if (channel.id.contains("_ep_") && !urlToUse.isNullOrEmpty()) {
                                    navigateToPlayer(urlToUse, channel, savedPos.coerceAtLeast(0L), currentScreenState.value)
                                } else {
                                    val seriesId = sanitizeMediaId(channel.id.substringBefore("_ep_"))
                                    val seriesModel = channel.copy(id = seriesId, type = "series")
                                    homeViewModel.fetchMediaDetails(seriesModel)
                                    currentScreenState.value = Screen.MovieDetail(seriesModel, fromScreen = currentScreenState.value)
                                }
                            } else {
                                val urlToUse = channel.streamUrl
                                // For a movie, both a positive saved position and an http-prefixed
                                // URL are required. Otherwise the movie detail screen opens.
                                if (savedPos > 0L && urlToUse != null && urlToUse.startsWith("http")) {
                                    navigateToPlayer(urlToUse, channel, savedPos, currentScreenState.value)
                                } else {
                                    val movieId = sanitizeMediaId(channel.id.substringBefore("_ep_"))
                                    val movieModel = channel.copy(id = movieId)
                                    homeViewModel.fetchMediaDetails(movieModel)
                                    currentScreenState.value = Screen.MovieDetail(movieModel, fromScreen = currentScreenState.value)
                                }
                            }
                        },
                        onOpenSearch = {
                            currentScreenState.value = Screen.Search
                        }, homeViewModel = homeViewModel
                    )
                }
            }
            Screen.Search -> {
                // Back from search always returns to Home, whatever screen came before.
                SearchScreen(
                    onBack = {
                        currentScreenState.value = Screen.Home
                    },
                    onChannelSelected = { channel ->
                        if (channel.type == "live") {
                            // Live results follow the same http-prefix rule as the phone home
                            // screen.
                            val liveUrl = channel.streamUrl
                            if (liveUrl != null && liveUrl.startsWith("http")) {
                                navigateToPlayer(liveUrl, channel, 0L, currentScreenState.value)
                            }
                        } else {
                            // Unlike Home, search never plays a non-live item directly: every one
                            // opens the detail screen. The type becomes "series" only when a
                            // keyword matches; otherwise the original type is kept.
                            val isExplicitSeries = channel.type.equals("series", true) ||
                                (channel.categoryId?.contains("series", true) == true) ||
                                (channel.categoryId?.contains("مسلسلات", true) == true) ||
                                (channel.genre?.contains("series", true) == true) ||
                                (channel.genre?.contains("مسلسلات", true) == true)
                            // The episode suffix is removed, so a search hit on "abc_ep_2" opens
                            // the detail screen for "abc".
                            val baseId = sanitizeMediaId(channel.id.substringBefore("_ep_"))
                            val seriesModel = channel.copy(id = baseId, type = if (isExplicitSeries) "series" else channel.type)
                            homeViewModel.fetchMediaDetails(seriesModel)
                            currentScreenState.value = Screen.MovieDetail(seriesModel, fromScreen = currentScreenState.value)
                        }
                    }
                )
            }
            is Screen.MovieDetail -> {
                // Collecting myList makes this branch recompose when the list changes. It is also
                // a remember key, so inMyList is recomputed even though the value comes from
                // isInMyList.
                val myList by homeViewModel.myList.collectAsState()
                val inMyList = remember(currentScreen.movie, myList) {
                    homeViewModel.isInMyList(currentScreen.movie)
                }
                val watchHistory by homeViewModel.watchHistory.collectAsState()
                // The sanitized id is remembered per movie id, so it is not recomputed on every
                // recomposition.
                val movieIdClean = remember(currentScreen.movie.id) {
                    sanitizeMediaId(currentScreen.movie.id)
                }
                // This takes the first history entry, in list order, whose sanitized id equals the
                // movie id or starts with movieId_ep_. For id "s1", both "s1" and "s1_ep_4" match.
                val latestProgressForMovie = remember(movieIdClean, watchHistory) {
                    watchHistory.find { item ->
                        val itemIdClean = sanitizeMediaId(item.channel.id)
                        itemIdClean == movieIdClean || itemIdClean.startsWith("${movieIdClean}_ep_")
                    }
                }
                if (isTv) {
                    // On TV, play requests go through playMovieTv, which accepts any non-empty
                    // URL. Both variants share playEpisode.
                    TvMediaDetailScreen(
                        movie = currentScreen.movie,
                        mediaDetail = mediaDetailState.value,
                        onPlayMovie = { url, episode ->
                            playMovieTv(currentScreen, latestProgressForMovie, navigateToPlayer, currentScreenState, url, episode)
                        }, onPlayEpisode = { episode ->
                            playEpisode(currentScreen, watchHistory, navigateToPlayer, currentScreenState, episode)
                        }, onToggleMyList = {
                            val movie = currentScreen.movie
                            if (homeViewModel.isInMyList(movie)) {
                                // Membership is checked again at click time instead of using the
                                // remembered inMyList, so the toggle acts on the list's current
                                // contents.
                                homeViewModel.removeFromMyList(movie)
                            } else {
                                homeViewModel.addToMyList(movie)
                            }
                        }, isInList = inMyList, watchProgress = latestProgressForMovie, onBack = {
                            currentScreenState.value = currentScreen.fromScreen ?: Screen.Home
                        }
                    )
                } else {
                    // The phone detail screen takes the same back, play, episode and my-list
                    // wiring as TV, but play requests go through playMovie.
                    MediaDetailScreen(
                        channel = currentScreen.movie,
                        detail = mediaDetailState.value,
                        onBackClick = {
                            currentScreenState.value = currentScreen.fromScreen ?: Screen.Home
                        },
                        onPlayClick = { url, episode ->
                            playMovie(currentScreen, latestProgressForMovie, navigateToPlayer, currentScreenState, url, episode)
                        }, onEpisodeClick = { episode ->
                            playEpisode(currentScreen, watchHistory, navigateToPlayer, currentScreenState, episode)
                        }, onMyListClick = {
                            val movie = currentScreen.movie
                            if (homeViewModel.isInMyList(movie)) {
                                // As on TV, membership is read fresh when the button is clicked.
                                homeViewModel.removeFromMyList(movie)
                            } else {
                                homeViewModel.addToMyList(movie)
                            }
                        }, isInMyList = inMyList, watchProgress = latestProgressForMovie
                    )
                }
            }
            is Screen.VideoPlayer -> {
                // When there is no channel, the player title falls back to "Video".
                val title = currentScreen.channel?.name ?: "Video"
                VideoPlayerScreen(
                    videoUrl = currentScreen.url,
                    channel = currentScreen.channel,
                    title = title,
                    initialPosition = currentScreen.startPosition,
                    onBack = {
                        if (currentScreen.fromScreen != null) {
                            // Back uses the recorded fromScreen whenever it is set, which is how
                            // players opened from Home, search results or the detail screen
                            // return.
                            currentScreenState.value = currentScreen.fromScreen
                        } else if (currentScreen.channel != null && currentScreen.channel.type != "live") {
                            // Without a fromScreen, the detail model is rebuilt from the channel.
                            // Here an "_ep_" in the id also marks a series, so "abc_ep_3" becomes
                            // id "abc" with type "series".
                            val movieId = sanitizeMediaId(currentScreen.channel.id.substringBefore("_ep_"))
                            val isExplicitSeries = currentScreen.channel.type.equals("series", true) ||
                                currentScreen.channel.id.contains("_ep_") ||
                                (currentScreen.channel.categoryId?.contains("series", true) == true) ||
                                (currentScreen.channel.categoryId?.contains("مسلسلات", true) == true) ||
                                (currentScreen.channel.genre?.contains("series", true) == true) ||
                                (currentScreen.channel.genre?.contains("مسلسلات", true) == true)
                            val movie = currentScreen.channel.copy(id = movieId, type = if (isExplicitSeries) "series" else currentScreen.channel.type)
                            // This MovieDetail has no fromScreen, so back from that detail screen
                            // falls back to Home.
                            currentScreenState.value = Screen.MovieDetail(movie)
                        } else {
                            // A live channel, or no channel at all, returns to Home when there is
                            // no fromScreen.
                            currentScreenState.value = Screen.Home
                        }
                    },
                    onMinimize = {
                        minimizedVideoUrlState.value = currentScreen.url
                        minimizedChannelState.value = currentScreen.channel
                        currentScreenState.value = Screen.Home
                    },
                    onSaveProgress = { position, duration ->
                        if (currentScreen.channel != null) {
                            // Progress is saved only when a channel exists. If the channel has no
                            // stream URL, a copy carrying the player's URL is saved, so the
                            // history entry keeps a playable URL.
                            val streamUrl = currentScreen.channel.streamUrl
                            // The view model receives the channel, the position and the duration
                            // exactly as the player reports them.
                            homeViewModel.saveWatchProgress(
                                if (!streamUrl.isNullOrEmpty()) currentScreen.channel else currentScreen.channel.copy(streamUrl = currentScreen.url),
                                position,
                                duration)
                        }
                    },
                    onNextEpisode = {
                        scope.launch {
                            // Launched in the supplied coroutine scope from the click callback. It
                            // receives the current player screen, the home view model and the
                            // navigation callback.
                            playNextEpisode(
                                screen = currentScreen,
                                homeViewModel = homeViewModel,
                                navigateToPlayer = navigateToPlayer
                            )
                        }
                    },
                    hasNextEpisode = currentScreen.hasNextEpisode,
                    nextEpisodeTitle = currentScreen.nextEpisodeTitle
                )
            }
            is Screen.SubscriptionExpired -> {
                // Retry starts a new check and then shows the splash screen. Changing the playlist
                // is left to the splash view model.
                SubscriptionExpiredScreen(
                    message = currentScreen.message,
                    expiryDate = currentScreen.expiryDate,
                    isAppExpiry = currentScreen.isAppExpiry,
                    onRetry = {
                        splashViewModel.retryCheck(true)
                        currentScreenState.value = Screen.Splash
                    },
                    onChangePlaylist = {
                        splashViewModel.changePlaylist()
                    }
                )
            }
            Screen.UpdateRequired -> {
                // Shows the value stored in minVersionState, which is set by the phone login's
                // update-required callback.
                UpdateRequiredScreen(minVersion = minVersionState.value)
            }
            Screen.Error -> {
                // Shows the last stored error text. Retry works like the subscription screen:
                // start a check, then switch to Splash.
                ConnectionErrorScreen(
                    errorMessage = errorMessageState.value,
                    onRetry = {
                        splashViewModel.retryCheck(true)
                        currentScreenState.value = Screen.Splash
                    }
                )
            }
        }
    }

    /**
     * These helpers are plain functions that receive all state as parameters. Each one casts its
     * screen to MovieDetail, so the caller must pass a MovieDetail target, or the cast throws
     * ClassCastException.
     */
    companion object {
        private fun playMovieTv(currentScreen: Screen, latestProgressForMovie: WatchProgressModel?, navigateToPlayer: (String, ChannelModel, Long, Screen) -> Unit, currentScreenState: MutableState<Screen>, url: String?, episode: EpisodeModel?) {
            val movieId = sanitizeMediaId((currentScreen as Screen.MovieDetail).movie.id)
            // An explicit URL wins. Otherwise the movie's own stream URL is used, but only when
            // the type is "movie", so a series with no URL leads to no navigation.
            val resolvedUrl = url ?: if (currentScreen.movie.type == "movie") currentScreen.movie.streamUrl else null
            if (!resolvedUrl.isNullOrEmpty()) {
                // For movie id "s1", episode id "7" and title "Pilot", the result has id "s1_ep_7"
                // and name "Name - Pilot". It uses the still path when that is not blank,
                // otherwise the series logo, and takes the episode's stream URL.
                val modifiedMovie = if (episode != null) {
                    val epId = sanitizeMediaId(episode.id)
                    currentScreen.movie.copy(
                        id = "${movieId}_ep_${epId}",
                        name = "${currentScreen.movie.name} - ${episode.title}",
                        logoUrl = episode.stillPath?.takeIf { it.isNotBlank() } ?: currentScreen.movie.logoUrl,
                        streamUrl = episode.streamUrl
                    )
                } else {
                    currentScreen.movie.copy(id = movieId)
                }
                // For an episode, resume only if the saved progress belongs to that episode
                val actualSavedPos = if (episode != null) {
                    val resumeLookupId = sanitizeMediaId(episode.id)
                    val progressId = latestProgressForMovie?.channel?.id
                    // A progress id of "s1_ep_7" resumes for episode 7, while "s1_ep_8" starts at
                    // 0. The endsWith test also accepts an id with a different prefix but the same
                    // episode suffix.
                    if (progressId == modifiedMovie.id || progressId?.endsWith("_ep_$resumeLookupId") == true) {
                        latestProgressForMovie?.position ?: 0L
                    } else {
                        0L
                    }
                } else {
                    // Without an episode, the position comes from whichever history entry the
                    // detail-screen lookup found: either the movie itself or one of its episodes.
                    latestProgressForMovie?.position ?: 0L
                }
                // Navigation uses the resolved URL rather than the stream URL on the copied model,
                // and records the detail screen as the return target.
                navigateToPlayer(resolvedUrl, modifiedMovie, actualSavedPos, currentScreenState.value)
            }
        }

        /**
         * This matches playMovieTv except that the URL must start with "http".
         */
        private fun playMovie(currentScreen: Screen, latestProgressForMovie: WatchProgressModel?, navigateToPlayer: (String, ChannelModel, Long, Screen) -> Unit, currentScreenState: MutableState<Screen>, url: String?, episode: EpisodeModel?) {
            val movieId = sanitizeMediaId((currentScreen as Screen.MovieDetail).movie.id)
            val resolvedUrl = url ?: if (currentScreen.movie.type == "movie") currentScreen.movie.streamUrl else null
            if (resolvedUrl != null && resolvedUrl.startsWith("http")) {
                val modifiedMovie = if (episode != null) {
                    val epId = sanitizeMediaId(episode.id)
                    currentScreen.movie.copy(
                        id = "${movieId}_ep_${epId}",
                        name = "${currentScreen.movie.name} - ${episode.title}",
                        logoUrl = episode.stillPath?.takeIf { it.isNotBlank() } ?: currentScreen.movie.logoUrl,
                        streamUrl = episode.streamUrl
                    )
                } else {
                    currentScreen.movie.copy(id = movieId)
                }
                // For an episode, resume only if the saved progress belongs to that episode
                val actualSavedPos = if (episode != null) {
                    val resumeLookupId = sanitizeMediaId(episode.id)
                    val progressId = latestProgressForMovie?.channel?.id
                    // Same resume rule as the TV helper: the saved position applies only to the
                    // same episode id or a matching _ep_ suffix.
                    if (progressId == modifiedMovie.id || progressId?.endsWith("_ep_$resumeLookupId") == true) {
                        latestProgressForMovie?.position ?: 0L
                    } else {
                        0L
                    }
                } else {
                    latestProgressForMovie?.position ?: 0L
                }
                navigateToPlayer(resolvedUrl, modifiedMovie, actualSavedPos, currentScreenState.value)
            }
        }

        /**
         * This searches the whole watch history instead of the detail screen's single latest
         * entry, so each episode resumes from its own position. An episode with a null URL is
         * ignored.
         */
        private fun playEpisode(currentScreen: Screen, watchHistory: List<WatchProgressModel>, navigateToPlayer: (String, ChannelModel, Long, Screen) -> Unit, currentScreenState: MutableState<Screen>, episode: EpisodeModel) {
            val episodeUrl = episode.streamUrl
            if (episodeUrl != null) {
                val movie = (currentScreen as Screen.MovieDetail).movie
                val seriesId = sanitizeMediaId(movie.id)
                val epId = sanitizeMediaId(episode.id)
                val episodeModel = movie.copy(
                    id = "${seriesId}_ep_${epId}",
                    name = "${movie.name} - ${episode.title}",
                    logoUrl = episode.stillPath?.takeIf { it.isNotBlank() } ?: movie.logoUrl,
                    streamUrl = episodeUrl
                )
                // Resume from this episode's own saved progress, if any
                val progress = watchHistory.find { item ->
                    val itemId = sanitizeMediaId(item.channel.id)
                    // For epId "7", both "s1_ep_7" and any other id ending in "_ep_7" match, and
                    // the first match in list order wins.
                    itemId == episodeModel.id || itemId.endsWith("_ep_$epId")
                }
                // Unlike the play helpers, only null is checked here, so an empty or non-http
                // episode URL is still passed to the player, starting at 0 when no progress
                // matches.
                navigateToPlayer(episodeUrl, episodeModel, progress?.position ?: 0L, currentScreenState.value)
            }
        }
    }
}
