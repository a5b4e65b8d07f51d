package com.brisarix.player

import android.app.Activity
import android.app.Application
import android.app.UiModeManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.brisarix.player.data.local.UserPreferencesRepository
import com.brisarix.player.presentation.viewmodels.HomeViewModel
import org.junit.Assert.assertEquals
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Shared by the tests: the provider stand-in's playlists, waiting on the app, screenshots. */
object TestSupport {
    val providerUrl: String = checkNotNull(System.getProperty("player.provider.url")) { "player.provider.url is set in pom.xml" }

    fun xtreamPlaylistUrl(user: String = "demo", pass: String = "demo123") =
        "$providerUrl/get.php?username=$user&password=$pass&type=m3u_plus"

    fun plainPlaylistUrl(user: String = "demo", pass: String = "demo123") = "$providerUrl/m3u/$user/$pass/playlist.m3u"

    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** What the Splash check stores once a playlist is chosen behind it. */
    fun selectPlaylist(url: String) = UserPreferencesRepository(app).saveSelectedPlaylistUrl(url)

    /** Runs the main looper until [done] holds (the app's work runs on IO threads and posts back). */
    fun waitFor(timeoutMs: Long = 20_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** A HomeViewModel whose full sync of [url] has finished, as DataSyncScreen leaves it. */
    fun syncedHomeViewModel(url: String = xtreamPlaylistUrl()): HomeViewModel {
        selectPlaylist(url)
        val vm = HomeViewModel(app)
        vm.startFullSync()
        waitFor { vm.syncProgress.value.let { it is HomeViewModel.SyncProgress.Success || it is HomeViewModel.SyncProgress.Error } }
        assertEquals(HomeViewModel.SyncProgress.Success, vm.syncProgress.value)
        return vm
    }

    /**
     * For tests whose @Config qualifiers say "television" (a rule ordered before the activity starts):
     * television UI mode, which DeviceService.isTvDevice reads and the qualifier alone does not set
     * here, and no touch mode, so D-pad focus works.
     */
    val tvMode = TestRule { base, description ->
        object : Statement() {
            override fun evaluate() {
                val config = description.getAnnotation(Config::class.java) ?: description.testClass?.getAnnotation(Config::class.java)
                if (config?.qualifiers?.contains("television") == true) {
                    shadowOf(app.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
                    InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
                }
                base.evaluate()
            }
        }
    }

    /** Saves the activity's window as target/screens/[name].png (Robolectric's PixelCopy). */
    fun screenshot(activity: Activity, name: String): Bitmap {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        var result = -1
        PixelCopy.request(activity.window, bitmap, { result = it }, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PixelCopy.SUCCESS, result)
        File("target/screens").mkdirs()
        File("target/screens/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return bitmap
    }
}
