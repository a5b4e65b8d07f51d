/*
 * Draws one category row of the movies sidebar. A row is selected when its label equals
 * selectedCategory, or when selectedCategory is the literal "All" and the label is allText. The
 * selected row gets the shared sidebarFocusRequester, so focus can be moved to the current
 * category. Every other row gets a requester of its own. Clicks go through TvMoviesCategoryClick,
 * which also receives allText.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

import com.brisarix.player.presentation.components.TvSidebarItem

class TvMoviesSidebarItem(
    private val items: List<String>,
    private val selectedCategory: String,
    private val allText: String,
    private val favoritesText: String,
    private val continueWatchingText: String,
    private val onCategoryChange: (String) -> Unit,
    private val sidebarFocusRequester: FocusRequester,
    private val isSidebarFocused: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val cat = items[index]
        // The "All" category is listed under its localized label
        val isSelected = cat == selectedCategory || (selectedCategory == "All" && cat == allText)

        TvSidebarItem(
            text = cat,
            selected = isSelected,
            icon = when (cat) {
                // Branches are tried in order, so if favoritesText equalled continueWatchingText
                // the row would show the Favorite icon.
                favoritesText -> Icons.Default.Favorite
                continueWatchingText -> Icons.Default.PlayArrow
                else -> null
            },
            onClick = remember(cat, allText, onCategoryChange) { TvMoviesCategoryClick(cat, allText, onCategoryChange) },
            requester = if (isSelected) sidebarFocusRequester else remember { FocusRequester() }
        )
    }
}
