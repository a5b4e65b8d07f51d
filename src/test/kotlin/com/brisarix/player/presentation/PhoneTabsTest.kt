/*
 * Hosts MainScreen in a bare ComponentActivity on a 400 by 1000 dp screen. The HomeViewModel is
 * either fully synced through TestSupport or put in demo mode. The two callbacks given to
 * MainScreen record each play request into opened and a search request into searchOpened. The
 * tests assert on these instead of on real navigation. Screenshots are saved along the way through
 * TestSupport.screenshot, which relies on the native graphics mode set on the class.
 */
package com.brisarix.player.presentation

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.brisarix.player.TestSupport
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.presentation.navigation.MainScreen
import com.brisarix.player.presentation.viewmodels.HomeUiState
import com.brisarix.player.presentation.viewmodels.HomeViewModel
import com.brisarix.player.ui.theme.PrincePlayerTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The phone MainScreen and its tabs, on a HomeViewModel synced against the provider stand-in or in demo mode. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1000dp")
class PhoneTabsTest {
    /**
     * A plain ComponentActivity, so the screen content comes only from setContent.
     */
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * Each play request is stored as the item and its start position. The list is fresh per test,
     * since JUnit creates a new instance for each test method.
     */
    private val opened = mutableListOf<Pair<ChannelModel, Long>>()
    private var searchOpened = false

    private fun show(vm: HomeViewModel) {
        compose.setContent { PrincePlayerTheme { MainScreen({ ch, pos -> opened += ch to pos }, { searchOpened = true }, vm) } }
        compose.waitForIdle()
    }

    /**
     * Waits until the text's presence equals present, so the same helper also waits for text to
     * disappear, for up to 20 seconds.
     */
    private fun waitForText(text: String, present: Boolean = true) = compose.waitUntil(20_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == present
    }

    /**
     * onNodeWithText needs exactly one match, so the label must be unique on screen when this is
     * called.
     */
    private fun tab(label: String) = compose.onNodeWithText(label).performClick()

    private fun shot(name: String) {
        compose.waitForIdle()
        TestSupport.screenshot(compose.activity, name)
    }

    @Test
    fun homeShowsTheSyncedRowsAndOpensTheFeaturedItem() {
        val vm = TestSupport.syncedHomeViewModel()
        show(vm)
        waitForText("FEATURED")
        waitForText("Recently Added Movies")
        shot("phone-home")

        compose.onNodeWithText("Play").performClick()
        // single() also asserts that Play made exactly one request.
        val (item, position) = opened.single()
        assertTrue(item.type == "movie" || item.type == "series")
        // The featured item starts from position 0.
        assertEquals(0L, position)

        compose.onNodeWithContentDescription("Search").performClick()
        assertTrue(searchOpened)
    }

    @Test
    fun liveTabTogglesAFavouriteIntoMyListAndPlaysTheSelectedChannel() {
        val vm = TestSupport.syncedHomeViewModel()
        show(vm)
        tab("Live TV")
        waitForText("Meadow News 24")
        shot("phone-live")

        // The first heart is the first channel's, Lantern Kids.
        compose.onAllNodesWithContentDescription("Add to favorites")[0].performClick()
        // Switches the Live list to the Favorites chip, where the channel that is not a favourite
        // must vanish.
        compose.onNodeWithText("Favorites").performClick()
        waitForText("Meadow News 24", present = false)
        // The heart on the remaining channel now offers removal, so the toggle took effect.
        compose.onNodeWithContentDescription("Remove from favorites").assertExists()

        compose.onNodeWithText("Lantern Kids").performClick()
        compose.onNodeWithText("Play").performClick()
        // Clicking a channel only selects it: single() shows that only Play sent a request.
        assertEquals("Lantern Kids" to 0L, opened.single().let { it.first.name to it.second })

        tab("Home")
        // The favourite appears on Home in the My List row.
        waitForText("My List")
        waitForText("Lantern Kids")
    }

    @Test
    fun moviesTabSortsSearchesAndOpensAMovie() {
        val vm = TestSupport.syncedHomeViewModel()
        show(vm)
        tab("Movies")
        waitForText("Midnight Ferry")
        shot("phone-movies")
        // The top edge in root coordinates; a smaller value is higher on screen.
        fun top(name: String) = compose.onNodeWithText(name).getBoundsInRoot().top
        // Newest first puts The Copper Orchard in the second row; Z–A puts it first.
        assertTrue(top("The Copper Orchard") > top("Midnight Ferry"))
        compose.onNodeWithContentDescription("Sort: ").performClick()
        compose.onNodeWithText("Z–A").performClick()
        // Uses waitUntil because the grid re-sorts on a later recomposition.
        compose.waitUntil(10_000) { top("The Copper Orchard") < top("Midnight Ferry") }

        compose.onNodeWithText("Salt and Sparrow").performClick()
        // On the Movies tab a poster click opens the movie directly, unlike the Live tab's
        // select-then-Play.
        assertEquals("Salt and Sparrow" to 0L, opened.single().let { it.first.name to it.second })

        // Filters by the typed text, so titles without it disappear.
        compose.onNodeWithText("Search movies…").performTextInput("Paper")
        waitForText("Salt and Sparrow", present = false)
        waitForText("Paper Lanterns")
    }

    @Test
    fun seriesTabShowsTheSyncedSeriesAndOpensOne() {
        val vm = TestSupport.syncedHomeViewModel()
        show(vm)
        tab("Series")
        waitForText("Glass Tide")
        shot("phone-series")
        compose.onNodeWithText("Northwind Station").performClick()
        assertEquals("Northwind Station", opened.single().first.name)
    }

    @Test
    fun demoModeChipsFilterEachTabAndSettingsRefreshForcesAResync() {
        // Demo mode needs no provider, so the view model is built directly and waited on until its
        // state is Success.
        val vm = HomeViewModel(TestSupport.app)
        vm.activateDemoMode()
        TestSupport.waitFor { vm.uiState.value is HomeUiState.Success }
        show(vm)
        waitForText("Tears of Steel")
        tab("Live TV")
        waitForText("Prince Sports HD")
        // Each category chip filters its tab: an item outside the chip vanishes and one inside it
        // remains.
        compose.onNodeWithText("News").performClick()
        waitForText("Prince Sports HD", present = false)
        waitForText("Prince News 24/7")
        tab("Movies")
        compose.onNodeWithText("Animation").performClick()
        waitForText("Sintel", present = false)
        waitForText("Big Buck Bunny")
        tab("Series")
        compose.onNodeWithText("Documentary").performClick()
        waitForText("Prince Originals", present = false)
        waitForText("Tech World Doc")

        tab("Settings")
        // onAllNodesWithText matches the whole text by default, so this waits for the full status
        // line.
        waitForText("Status: Demo Mode | Expires: Unlimited")
        shot("phone-settings")
        compose.onNodeWithText("Language").performClick()
        // The Arabic option shows in the language dialog, and Close dismisses it.
        waitForText("العربية")
        compose.onNodeWithText("Close").performClick()
        compose.onNodeWithText("Auto Sync").performClick()
        waitForText("Sync Interval")
        compose.onNodeWithText("Dismiss").performClick()
        // The Auto Sync dialog is gone once its Sync Interval text disappears.
        waitForText("Sync Interval", present = false)

        compose.onNodeWithText("Refresh Data").performClick()
        // The refresh is checked through the view model's forceResyncRequested flag, not through a
        // sync run.
        TestSupport.waitFor { vm.forceResyncRequested.value }
    }
}
