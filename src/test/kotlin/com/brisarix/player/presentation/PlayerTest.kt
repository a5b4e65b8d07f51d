/*
 * Robolectric tests that compose VideoPlayerScreen and MiniPlayer with a real ExoPlayer and drive
 * them through their controls and the player's callbacks. showPlayer composes the screen as
 * navigation would, with onSaveProgress routed to an optional HomeViewModel and onNextEpisode
 * counted in nextEpisodeCalls. exoPlayer() reaches the player through the PlayerView, and
 * appListener() pulls the screen's own VideoPlayerListener out of the player by reflection. Tests
 * call that listener on the UI thread to fake pauses and endings, since the served media never
 * plays.
 */
package com.brisarix.player.presentation

import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onRoot
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.brisarix.player.R
import com.brisarix.player.TestSupport
import com.brisarix.player.data.local.UserPreferencesRepository
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.presentation.screens.MiniPlayer
import com.brisarix.player.presentation.screens.VideoPlayerListener
import com.brisarix.player.presentation.screens.VideoPlayerScreen
import com.brisarix.player.presentation.viewmodels.HomeUiState
import com.brisarix.player.presentation.viewmodels.HomeViewModel
import com.brisarix.player.ui.theme.PrincePlayerTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes Robolectric draw real pixels, which the screenshot calls depend on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayerTest {
    /**
     * Launches a bare ComponentActivity; each test sets its own content and reads strings and
     * views from compose.activity.
     */
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * The file name 3011 matches the episode id suffix in the channel id below, in the form
     * "<series>_ep_<episode>".
     */
    private val episodeUrl = "${TestSupport.providerUrl}/series/demo/demo123/3011.mp4"
    private val episode = ChannelModel(id = "301_ep_3011", name = "Frostline - First Frost", type = "series", streamUrl = episodeUrl)
    /**
     * JUnit builds a new instance for each test, so this counter starts at zero every time.
     */
    private var nextEpisodeCalls = 0

    /**
     * Resolves a string resource with format arguments, for example next_episode_starts_in with 5
     * for the countdown text.
     */
    private fun string(id: Int, vararg args: Any) = compose.activity.getString(id, *args)

    /**
     * Looks the PlayerView up by id inside the composed view tree; the !! and the cast make the
     * test fail at once if no such view exists or its player is not an ExoPlayer.
     */
    private fun exoPlayer(): ExoPlayer = compose.activity.findViewById<PlayerView>(R.id.player_view)!!.player as ExoPlayer

    /** The VideoPlayerListener that the screen added to its ExoPlayer (held in ExoPlayerImpl's ListenerSet). */
    private fun appListener(): VideoPlayerListener {
        // getDeclaredField searches only the runtime class itself, so this breaks if the field
        // lives in a superclass.
        fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
        // Two hops through media3 internals: the player's "listeners" field, then that set's own
        // collection of holder objects.
        val holders = exoPlayer().field("listeners").field("listeners") as Iterable<*>
        // Each holder keeps the real listener in its "listener" field; single() fails if the
        // screen registered none or more than one VideoPlayerListener.
        return holders.map { it!!.field("listener") }.filterIsInstance<VideoPlayerListener>().single()
    }

    /** A movie of the provider stand-in's catalogue, after a full sync behind the licence check. */
    private fun syncedMovie(vm: HomeViewModel): ChannelModel {
        // Polls until the state is Success with at least one movie; loading or other states keep
        // it waiting.
        TestSupport.waitFor { (vm.uiState.value as? HomeUiState.Success)?.movies?.isNotEmpty() == true }
        // first throws NoSuchElementException if the synced catalogue has no movie with this
        // title.
        return (vm.uiState.value as HomeUiState.Success).movies.first { it.name == "The Copper Orchard" }
    }

    /** The player as AppNavigation composes it, saving progress through the view model. */
    private fun showPlayer(channel: ChannelModel, vm: HomeViewModel? = null, hasNext: Boolean = false) {
        // The compose rule accepts setContent only once per test, so each test calls showPlayer at
        // most once.
        compose.setContent {
            PrincePlayerTheme {
                // initialPosition 0 gives seeks a known base: two ten-second forward skips and one
                // back end at 10 000 ms.
                VideoPlayerScreen(
                    videoUrl = channel.streamUrl!!, channel = channel, title = channel.name, initialPosition = 0L,
                    onBack = {}, onMinimize = {}, onSaveProgress = { position, duration -> vm?.saveWatchProgress(channel, position, duration) },
                    onNextEpisode = { nextEpisodeCalls++ }, hasNextEpisode = hasNext, nextEpisodeTitle = "White Out"
                )
            }
        }
        // Waits for composition so the PlayerView and its player exist before exoPlayer() is
        // called.
        compose.waitForIdle()
    }

    @Test
    fun movieFromTheProviderPlaysLocallyWithTitleAndControls() {
        val movie = syncedMovie(TestSupport.syncedHomeViewModel())
        showPlayer(movie)
        val exo = exoPlayer()
        // The screen hands the channel's stream URL to the player unchanged as the media item's
        // URI.
        assertEquals(movie.streamUrl, exo.currentMediaItem!!.localConfiguration!!.uri.toString())
        // No Play services here: the cast framework does not start and the stream is fetched
        // locally; the stand-in's few bytes reach the extractors, which cannot play them.
        TestSupport.waitFor { exo.playerError != null }
        // A parsing error rather than an I/O error shows the bytes were fetched and reached the
        // extractors.
        assertEquals(PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED, exo.playerError!!.errorCode)
        compose.onNodeWithText(movie.name).assertIsDisplayed()
        // Each control is found by its content description; a missing one fails with that string.
        listOf(R.string.skip_backward_10s, R.string.play, R.string.skip_forward_10s, R.string.lock, R.string.display_mode)
            .forEach { compose.onNodeWithContentDescription(string(it)).assertIsDisplayed() }
        TestSupport.screenshot(compose.activity, "player-controls")
    }

    @Test
    fun seekingMovesThePositionAndPausingSavesItToTheWatchHistory() {
        val vm = TestSupport.syncedHomeViewModel()
        val movie = syncedMovie(vm)
        showPlayer(movie, vm)
        compose.onNodeWithContentDescription(string(R.string.skip_forward_10s)).performClick()
        compose.onNodeWithContentDescription(string(R.string.skip_forward_10s)).performClick()
        compose.onNodeWithContentDescription(string(R.string.skip_backward_10s)).performClick()
        // Read straight from the player, not the UI: 0 + 10 000 + 10 000 − 10 000 = 10 000 ms.
        assertEquals(10_000L, exoPlayer().currentPosition)

        // Calls go through the UI thread, where the player lives; reporting isPlaying false stands
        // for a pause, on which the screen saves progress through onSaveProgress into the view
        // model.
        compose.runOnUiThread { appListener().onIsPlayingChanged(false) }
        TestSupport.waitFor {
            // A fresh repository reads what was stored, so this passes only once the save has
            // reached persistent preferences with the exact 10 000 ms position.
            UserPreferencesRepository(TestSupport.app).getContinueWatching().any { it.channel.id == movie.id && it.position == 10_000L }
        }
    }

    @Test
    fun endedEpisodeWithANextOneCountsDownAndPlayNowPlaysIt() {
        showPlayer(episode, hasNext = true)
        // Fakes the end of playback; with hasNext true the screen starts its next-episode
        // countdown.
        compose.runOnUiThread { appListener().onPlaybackStateChanged(Player.STATE_ENDED) }
        // The countdown begins at 5, given here as the format argument.
        compose.onNodeWithText(string(R.string.next_episode_starts_in, 5)).assertIsDisplayed()
        compose.onNodeWithText("White Out").assertIsDisplayed()
        // Play now skips the countdown: it calls onNextEpisode once and removes the overlay.
        compose.onNodeWithText(string(R.string.play_now)).performClick()
        compose.waitForIdle()
        assertEquals(1, nextEpisodeCalls)
        compose.onNodeWithText(string(R.string.play_now)).assertDoesNotExist()
    }

    @Test
    fun countdownRunningOutPlaysTheNextEpisodeOnce() {
        showPlayer(episode, hasNext = true)
        compose.runOnUiThread { appListener().onPlaybackStateChanged(Player.STATE_ENDED) }
        // Waits up to 10 s of real time for the 5-step countdown to run out on its own.
        compose.waitUntil(10_000) { nextEpisodeCalls > 0 }
        compose.onNodeWithText(string(R.string.play_now)).assertDoesNotExist()
        // Exactly one call shows that the countdown ending does not fire onNextEpisode twice.
        assertEquals(1, nextEpisodeCalls)
    }

    @Test
    fun minimiseShowsTheMiniPlayerAndMaximiseReopensThePlayer() {
        // What MainActivity does with onMinimize, onMaximize and onClose.
        var minimizedUrl by mutableStateOf<String?>(null)
        // Both values are snapshot state, so changing them in a callback recomposes between the
        // full player and the mini player.
        var fullScreen by mutableStateOf(true)
        compose.setContent {
            PrincePlayerTheme {
                if (fullScreen) {
                    // Positional arguments: onMinimize records the URL and leaves full screen;
                    // progress saving is a no-op, there is no next episode and no next title.
                    VideoPlayerScreen(episodeUrl, episode, episode.name, 0L, {}, { minimizedUrl = episodeUrl; fullScreen = false }, { _, _ -> }, {}, false, null)
                } else {
                    // The mini player exists only while a URL is set; onClose clears it, leaving
                    // nothing composed.
                    minimizedUrl?.let { MiniPlayer(it, onMaximize = { fullScreen = true; minimizedUrl = null }, onClose = { minimizedUrl = null }) }
                }
            }
        }
        compose.onNodeWithContentDescription("Minimize").performClick()
        compose.onNodeWithText(episode.name).assertDoesNotExist()
        // After minimising, a PlayerView still holds a player with the same media item.
        assertEquals(episodeUrl, exoPlayer().currentMediaItem!!.localConfiguration!!.uri.toString())
        // The mini player's full-screen button brings the full player back with its title.
        compose.onNodeWithContentDescription(string(R.string.watch_full_screen)).performClick()
        compose.onNodeWithText(episode.name).assertIsDisplayed()

        compose.onNodeWithContentDescription("Minimize").performClick()
        compose.onNodeWithContentDescription("Close").performClick()
        compose.onNodeWithContentDescription(string(R.string.watch_full_screen)).assertDoesNotExist()
        // Close cleared the URL, so neither the mini player nor the full player remains.
        assertTrue(minimizedUrl == null)
    }

    @Test
    fun streamTheProviderRefusesShowsThePlaybackError() {
        // A stream path the provider refuses, so the player fails with an HTTP status error.
        showPlayer(episode.copy(streamUrl = "${TestSupport.providerUrl}/series/demo/demo123/9999.mp4"))
        // Each poll advances the main looper's clock by 500 ms so the player's scheduled work runs
        // and can reach its error.
        TestSupport.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); exoPlayer().playerError != null }
        // The screen shows the error code name as part of a longer message, hence the substring
        // match.
        compose.onNodeWithText("ERROR_CODE_IO_BAD_HTTP_STATUS", substring = true).assertIsDisplayed()
    }

    @Test
    fun lockHidesTheControlsUntilUnlocked() {
        showPlayer(episode)
        compose.onNodeWithContentDescription(string(R.string.lock)).performClick()
        // Locking removes the play control along with the rest.
        compose.onNodeWithContentDescription(string(R.string.play)).assertDoesNotExist()
        compose.onRoot().performTouchInput { click(center) }
        // A tap on a locked screen brings up the locked message instead of the controls.
        compose.onNodeWithText(string(R.string.screen_is_locked)).assertIsDisplayed()
        compose.onNodeWithContentDescription(string(R.string.unlock)).performClick()
        compose.onNodeWithContentDescription(string(R.string.play)).assertIsDisplayed()
    }
}
