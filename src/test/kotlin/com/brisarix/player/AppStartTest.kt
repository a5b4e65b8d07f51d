package com.brisarix.player

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start under Robolectric (the host): MainActivity → Splash → the device check, refused by
 * the licence stand-in → Login, on a phone and on a TV. The README's start command runs this class; it
 * prints the texts of the first screen reached and saves target/screens/start-phone.png / start-tv.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule(order = 0) val tv = TestSupport.tvMode
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun reachLogin(name: String): List<String> {
        val notActivated = compose.activity.getString(R.string.error_not_activated)
        TestSupport.waitFor { compose.onAllNodes(hasText(notActivated, substring = true)).fetchSemanticsNodes().isNotEmpty() }
        compose.waitForIdle()
        val texts = texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("== $name: first screen reached ==\n" + texts.joinToString("\n"))
        TestSupport.screenshot(compose.activity, name)
        return texts
    }

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + node.children.flatMap { texts(it) }

    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    fun phoneStartReachesLoginWithTheNotActivatedMessage() {
        assertTrue(reachLogin("start-phone").contains(compose.activity.getString(R.string.demo_login)))
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    fun tvStartReachesTvLoginWithTheNotActivatedMessage() {
        assertTrue(reachLogin("start-tv").none { it == compose.activity.getString(R.string.demo_login) })
    }
}
