/*
 * Resolves resources through the Robolectric application context: a string id's integer value,
 * plain and formatted strings, and a theme attribute.
 */
package com.brisarix.player

import android.util.TypedValue
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Test
    fun stringsAndThemeResolveThroughTheCommittedIds() {
        // Fails whenever the generated id of this string changes from the committed value.
        assertEquals(0x7f1001e6, R.string.who_is_watching)
        assertEquals("Who's watching?", context.getString(R.string.who_is_watching))
        assertEquals("Season 2", context.getString(R.string.season_label, 2))
        assertEquals("Dismiss", context.getString(R.string.btn_dismiss))

        val theme = context.resources.newTheme().apply { applyStyle(R.style.Theme_Prineplayerkts, true) }
        val value = TypedValue()
        // This is true when the theme or one of its parents defines windowActionBar; for a boolean
        // attribute, data 0 then means false.
        assertTrue(theme.resolveAttribute(androidx.appcompat.R.attr.windowActionBar, value, true))
        assertFalse("the theme has no action bar", value.data != 0)
    }
}
