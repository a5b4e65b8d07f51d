/*
 * Robolectric tests of the screens shown before Home, composed with the app's SplashViewModel and
 * HomeViewModel. StartScreensBase holds the shared compose rule, the two test playlists and
 * helpers; its waitUntil pumps both Compose and the paused main looper so view-model delays
 * elapse. holdingTheLicenceCheck puts a silent local server first in the server list while a check
 * starts, letting tests see the loading state before releasing it. StartScreensTest covers the
 * phone layout and TvStartScreensTest the TV layout, whose extra tvMode rule must act before the
 * activity starts.
 */
package com.brisarix.player.presentation

import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.brisarix.player.R
import com.brisarix.player.TestSupport
import com.brisarix.player.TestSupport.app
import com.brisarix.player.data.models.DeviceStatusResponse
import com.brisarix.player.data.models.M3ULink
import com.brisarix.player.presentation.screens.*
import com.brisarix.player.presentation.viewmodels.HomeUiState
import com.brisarix.player.presentation.viewmodels.HomeViewModel
import com.brisarix.player.presentation.viewmodels.SplashUiState
import com.brisarix.player.presentation.viewmodels.SplashViewModel
import com.brisarix.player.ui.theme.PrincePlayerTheme
import com.brisarix.player.utils.DeviceService
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration
import kotlin.concurrent.thread

/** The screens before Home, composed with the app's view models against the stand-ins. */
abstract class StartScreensBase {
    /**
     * Order 1 places this rule inside any rule of order 0, so the TV class's tvMode rule applies
     * before the activity launches.
     */
    @get:Rule(order = 1) val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * The second playlist uses different credentials and is marked protected, which the selection
     * screen labels.
     */
    protected val playlists = listOf(
        M3ULink("1", TestSupport.xtreamPlaylistUrl(), "Demo"),
        M3ULink("2", TestSupport.xtreamPlaylistUrl("lapsed", "lapsed123"), "Lapsed", isProtected = true)
    )

    /**
     * Matches an indeterminate progress indicator, the loading spinner.
     */
    protected val spinner = hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)
    protected fun show(content: @Composable () -> Unit) = compose.setContent { PrincePlayerTheme { content() } }
    /**
     * Resolved from the application context, so it works before and after content is set.
     */
    protected fun text(id: Int, vararg args: Any): String = app.getString(id, *args)
    protected fun node(text: String) = compose.onNodeWithText(text)
    /**
     * Returns the bitmap so the TV login test can decode the QR code from it.
     */
    protected fun shot(name: String): Bitmap = TestSupport.screenshot(compose.activity, name)
    /** Runs Compose and the main looper, whose clock moves on for the view models' delays, until [done] holds. */
    protected fun waitUntil(done: () -> Boolean) =
        TestSupport.waitFor(30_000) { compose.waitForIdle(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }
    /**
     * Matches the whole text exactly, not a substring.
     */
    protected fun waitForText(text: String) = waitUntil { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Runs [start], which starts a licence check, with a server ahead of the licence stand-in that
     * takes the connection and holds it unanswered; the function returned drops it, and the check
     * falls back to the stand-in.
     */
    protected fun holdingTheLicenceCheck(start: () -> Unit): () -> Unit {
        // Kept so the normal server list comes back once the check has started.
        val saved = System.getProperty("player.server.urls")
        // Port 0 takes a free port; bound to loopback with a backlog of 1.
        val silent = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        var held: Socket? = null
        // Accepts one connection on a background thread and never reads or answers, so the client
        // waits on it.
        val accepting = thread { held = silent.accept() }
        // Prepends the silent server to the comma-separated list, making it the first one tried.
        System.setProperty("player.server.urls", "http://127.0.0.1:${silent.localPort}/,$saved")
        // Restored in finally, so only checks begun inside start see the silent server, even if
        // start throws.
        try { start() } finally { System.setProperty("player.server.urls", saved) }
        // Waits up to 10 s for the accept, then closes both sockets; the dropped connection makes
        // the check move on to the next server.
        return { accepting.join(10_000); silent.close(); held?.close() }
    }

    /** A SplashViewModel whose start check has been refused, as Login finds it. */
    protected fun refusedSplash() = SplashViewModel(app).also { vm -> waitUntil { vm.uiState.value is SplashUiState.NavigateToLogin } }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-mdpi")
class StartScreensTest : StartScreensBase() {

    @Test
    fun splashSpinsUntilTheDeviceCheckAnswers() {
        // Assigned inside the lambda, which runs before it is read.
        lateinit var splash: SplashViewModel
        // Constructing the view model inside the hold starts its check against the silent server.
        val release = holdingTheLicenceCheck { splash = SplashViewModel(app) }
        show { SplashScreen(splash) }
        compose.onNodeWithContentDescription(text(R.string.app_name)).assertIsDisplayed()
        // The spinner is shown while the check is held.
        compose.onNode(spinner).assertExists()
        shot("splash")
        release()
        waitUntil { splash.uiState.value is SplashUiState.NavigateToLogin }
        // Once the check is refused and the state is NavigateToLogin, the spinner is gone.
        compose.onNode(spinner).assertDoesNotExist()
    }

    @Test
    fun loginShowsIdAndPinCopiesThemAndConnectEndsInTheNotActivatedError() {
        val splash = refusedSplash()
        var errorMessage by mutableStateOf("")
        var logins = 0
        show {
            val state by splash.uiState.collectAsState()
            // Runs once per new state: the first refusal counts at composition, and a retry passes
            // through Loading so its refusal counts again, giving 2.
            LaunchedEffect(state) { (state as? SplashUiState.NavigateToLogin)?.let { logins++; errorMessage = it.message } }
            LoginScreen(
                onConnectClick = { errorMessage = ""; splash.retryCheck(true) },
                isLoading = state is SplashUiState.Loading,
                errorMessage = errorMessage
            )
        }
        val id = DeviceService.getDeviceId(app)
        node(id).assertIsDisplayed()
        node(DeviceService.getDevicePin(app)).assertIsDisplayed()
        // The first copy button copies the device id.
        compose.onAllNodesWithContentDescription(text(R.string.copy_content_description))[0].performClick()
        assertEquals(id, app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        // on a device with no browser the website link leaves the login screen as it is
        shadowOf(app).checkActivities(true)
        node(text(R.string.visit_website_securely)).performClick()
        node(id).assertIsDisplayed()

        // The click starts the retry inside the hold, so its first connection hangs.
        val release = holdingTheLicenceCheck { node(text(R.string.connect)).performClick() }
        node(text(R.string.error_not_activated)).assertDoesNotExist()
        // No error is shown while the retry is pending, only the spinner.
        compose.onNode(spinner).assertExists()
        release()
        waitUntil { logins == 2 }
        node(text(R.string.error_not_activated)).assertIsDisplayed()
        shot("login")
    }

    @Test
    fun demoFromLoginFillsHomeWithTheDemoCatalogue() {
        val home = HomeViewModel(app)
        show { LoginScreen(onConnectClick = {}, onDemoClick = { home.activateDemoMode() }) }
        // Scrolled into view first, since the demo button may sit below the visible area.
        node(text(R.string.demo_login)).performScrollTo().performClick()
        // Demo mode fills Home with the demo catalogue without any playlist sync.
        waitUntil { (home.uiState.value as? HomeUiState.Success)?.movies?.any { it.name == "Tears of Steel" } == true }
    }

    @Test
    fun anUpdateMessageCardOpensTheUpdateScreen() {
        var asked: String? = null
        // This exact error text makes the screen show an update card; its callback receives the
        // requested version.
        show { LoginScreen(onConnectClick = {}, errorMessage = text(R.string.update_required_text), onUpdateRequired = { asked = it }) }
        node(text(R.string.tap_to_update)).performClick()
        assertEquals("Latest", asked)
    }

    @Test
    fun aPlaylistPickedOnThePhoneGoesToTheProviderLoginAndOnToSync() {
        val splash = refusedSplash()
        val status = DeviceStatusResponse(status = "active")
        // The second playlist counts as last synced; a pick is passed to the splash view model
        // with an active device status.
        show { PlaylistSelectionScreen(playlists, status, lastSyncedUrl = playlists[1].url) { splash.onPlaylistSelected(it, status) } }
        node(text(R.string.status_protected)).assertIsDisplayed()
        shot("playlist_selection")
        node("Demo").performClick()
        // past the provider login: to sync, or to Home when this playlist is already synced
        waitUntil { splash.uiState.value.let { it == SplashUiState.NavigateToSync || it is SplashUiState.NavigateToHome } }
    }

    @Test
    fun dataSyncRunsTheXtreamSyncToItsSuccessCallback() {
        // The playlist is selected before HomeViewModel is built, so the sync uses it.
        TestSupport.selectPlaylist(TestSupport.xtreamPlaylistUrl())
        val home = HomeViewModel(app)
        var done = false
        // DataSyncScreen calls back only when the sync succeeds.
        show { DataSyncScreen(home) { done = true } }
        shot("data_sync")
        waitUntil { done }
    }

    @Test
    fun aFailedSyncShowsRetryWhichSyncsAgain() {
        // A wrong password makes the sync fail and the screen offer a retry.
        TestSupport.selectPlaylist(TestSupport.plainPlaylistUrl(pass = "wrong"))
        val home = HomeViewModel(app)
        var done = false
        show { DataSyncScreen(home) { done = true } }
        waitForText("Retry Sync")
        shot("data_sync_error")
        // The correct playlist is selected before retrying, so the second sync can succeed.
        TestSupport.selectPlaylist(TestSupport.plainPlaylistUrl())
        node("Retry Sync").performClick()
        waitUntil { done }
    }

    @Test
    fun statusScreensCallBackAndUpdateOpensTheWebsite() {
        // Snapshot state: assigning it from the test recomposes into the next screen before the
        // following node lookup.
        var screen by mutableStateOf(0)
        var retries = 0
        var changes = 0
        show {
            when (screen) {
                0 -> ConnectionErrorScreen(text(R.string.system_maintenance)) { retries++ }
                // The fourth argument is false here and true in the TV expiry test, where a QR
                // code appears and change playlist is missing.
                1 -> SubscriptionExpiredScreen(text(R.string.error_provider_expired), "2024-01-31 10:00", false, { retries++ }, { changes++ })
                else -> UpdateRequiredScreen("2.0")
            }
        }
        shot("connection_error")
        node("Retry").performClick()
        screen = 1
        node(text(R.string.expired_on_date, "2024-01-31 10:00")).assertIsDisplayed()
        node(text(R.string.provider_contact_instruction)).assertIsDisplayed()
        shot("subscription_expired")
        node("Retry").performClick()
        node(text(R.string.change_playlist)).performClick()
        // Two retries, one from each status screen, and one playlist change.
        assertEquals(listOf(2, 1), listOf(retries, changes))
        screen = 2
        node("Required version: 2.0").assertIsDisplayed()
        shot("update_required")
        // The button's full label, in both languages, must match exactly.
        node("Update Now / تحديث الآن").performClick()
        val intent = shadowOf(compose.activity).nextStartedActivity
        // The update button starts an ACTION_VIEW intent for the website_url string.
        assertEquals(Intent.ACTION_VIEW to text(R.string.website_url), intent.action to intent.dataString)
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class TvStartScreensTest : StartScreensBase() {
    /**
     * Order 0 puts TV mode outside the compose rule, so it is in force when the activity starts.
     */
    @get:Rule(order = 0) val tv = TestSupport.tvMode

    @Test
    fun tvLoginShowsTheQrOfTheActivationPageAndRechecksSilentlyEvery7s() {
        var loading by mutableStateOf(false)
        var silentChecks = 0
        show { TvLoginScreen(onConnectClick = {}, onSilentCheck = { silentChecks++ }, isLoading = loading) }
        // Advances Compose's virtual clock, so timed effects run without real waiting.
        compose.mainClock.advanceTimeBy(1_000)
        val id = DeviceService.getDeviceId(app)
        val pin = DeviceService.getDevicePin(app)
        node(id).assertIsDisplayed()
        node(pin).assertIsDisplayed()
        val shot = shot("tv_login")
        // Copies the screenshot's ARGB pixels into an array for the QR reader.
        val pixels = IntArray(shot.width * shot.height).also { shot.getPixels(it, 0, shot.width, 0, 0, shot.width, shot.height) }
        // decode throws if no QR code is found in the screenshot.
        val qr = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(shot.width, shot.height, pixels)))).text
        // The decoded text is the failure message; it must end with the activation page carrying
        // the device id and pin.
        assertTrue(qr, qr.endsWith("add_m3u.php?mac=$id&pin=$pin"))

        assertEquals(0, silentChecks)
        compose.mainClock.advanceTimeBy(7_000)
        // At 8 s of virtual time exactly one silent check has run, consistent with a 7 s interval.
        assertEquals(1, silentChecks)
        // no silent check while a manual one is loading
        loading = true
        // Lets recomposition apply loading = true before the clock moves.
        compose.waitForIdle()
        compose.mainClock.advanceTimeBy(7_000)
        // Still one: the 7 s tick skipped its check while loading.
        assertEquals(1, silentChecks)
    }

    /**
     * Key input injection is an experimental test API.
     */
    @OptIn(ExperimentalTestApi::class)
    @Test
    fun theCurrentPlaylistHasTheFocusAndTheRemoteSelectsIt() {
        var picked: M3ULink? = null
        var started by mutableStateOf(false)
        // composed once the window is up, in key mode as a TV starts (Robolectric starts in touch mode)
        show { if (started) TvPlaylistSelectionScreen(playlists, currentPlaylistUrl = playlists[1].url) { picked = it } }
        // Set after setContent, so the screen is first composed once the window is up.
        started = true
        // The current playlist gets focus first, and the remote's centre key selects it.
        node("Lapsed").assertIsFocused().performKeyInput { pressKey(Key.DirectionCenter) }
        shot("tv_playlist_selection")
        assertEquals(playlists[1], picked)
    }

    @Test
    fun appExpiryOnTvShowsTheRenewQrAndOnlyRetry() {
        var retries = 0
        // No expiry date and TV layout.
        show { SubscriptionExpiredScreen(text(R.string.app_expired_message), null, true, { retries++ }, {}) }
        node(text(R.string.app_subscription_expired_title)).assertIsDisplayed()
        node(text(R.string.renew_qr_instruction_tv)).assertIsDisplayed()
        compose.onNodeWithContentDescription("QR").assertIsDisplayed()
        // The TV app-expiry screen shows a renew QR code and offers no playlist change.
        node(text(R.string.change_playlist)).assertDoesNotExist()
        shot("tv_app_expired")
        node("Retry").performClick()
        // Retry calls back exactly once.
        assertEquals(1, retries)
    }
}
