/*
 * Renders one row of the series category sidebar through TvSidebarItem, using the category string
 * at the given index. A row counts as selected when it equals selectedCategory, or when
 * selectedCategory is the fixed key "All" and the row shows allText. This matches the mapping
 * TvSeriesCategoryClick applies on click. The favorites and continue-watching rows get icons by
 * matching their labels.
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

class TvSeriesSidebarItem(private val items: List<String>, private val selectedCategory: String, private val allText: String, private val favoritesText: String, private val continueWatchingText: String, private val onCategoryChange: (String) -> Unit, private val sidebarFocusRequester: FocusRequester, private val isSidebarFocused: MutableState<Boolean>){
    @Composable
    fun LazyItemScope.invoke(index: Int){
        val category = items[index]
        // Only the selected row receives the shared sidebarFocusRequester, and every other row
        // remembers its own. For example, with selectedCategory "All" and allText "All series",
        // the "All series" row is selected and gets the shared requester.
        TvSidebarItem(
        text = category,
        selected = category == selectedCategory ||
          (selectedCategory == "All" && category == allText),
        icon = when {
          // The labels are checked in order, so if both labels were equal the favorites icon would
          // win.
          category == favoritesText -> Icons.Filled.Favorite
          category == continueWatchingText -> Icons.Filled.PlayArrow
          else -> null
        },
        onClick = remember(category, allText, onCategoryChange) { TvSeriesCategoryClick(category, allText, onCategoryChange) },
        requester = if (category == selectedCategory || (selectedCategory == "All" && category == allText)) sidebarFocusRequester else remember { FocusRequester() }
        )
    }
}
