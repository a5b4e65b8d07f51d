/*
 * Drives MainActivity under Robolectric at a fixed phone size and checks which screen is showing
 * by polling the semantics tree for text. Each test first runs demoHome, which waits for the Login
 * screen's demo button, clicks it and waits for the Home row title. The tests then act through
 * clicks and through the activity's back dispatcher.
 */
package com.brisarix.player

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Navigation through MainActivity: demo mode from Login into Home and a detail, and Back. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-mdpi")
class AppNavigationTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Matches substrings, so a label inside a longer text also counts; it is true when at least
     * one node matches.
     */
    private fun shows(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    /**
     * Back goes through the OnBackPressedDispatcher on the UI thread, so it reaches the same
     * callbacks as the system Back key.
     */
    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    private fun demoHome() {
        val demo = compose.activity.getString(R.string.demo_login)
        TestSupport.waitFor { shows(demo) }
        // Scrolls the button into view before the click.
        compose.onNode(hasText(demo)).performScrollTo().performClick()
        TestSupport.waitFor { shows(compose.activity.getString(R.string.recently_added_movies)) }
    }

    @Test
    fun demoFromLoginReachesHomeAndADetailWhoseBackReturnsHome() {
        demoHome()
        assertTrue(shows("Tears of Steel"))
        compose.onAllNodes(hasClickAction() and hasContentDescription("Sintel")).onFirst().performClick()
        // The detail counts as open only once the Home row title is gone, since Sintel alone could
        // still match on Home.
        TestSupport.waitFor { !shows(compose.activity.getString(R.string.recently_added_movies)) && shows("Sintel") }
        back()
        TestSupport.waitFor { shows(compose.activity.getString(R.string.recently_added_movies)) }
    }

    @Test
    fun backTwiceOnHomeWithinTwoSecondsExits() {
        demoHome()
        back()
        // The first Back on Home leaves the activity running, and the second one right after
        // finishes it.
        assertFalse(compose.activity.isFinishing)
        back()
        assertTrue(compose.activity.isFinishing)
    }

}
