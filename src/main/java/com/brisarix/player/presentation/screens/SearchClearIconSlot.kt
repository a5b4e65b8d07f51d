/*
 * Draws the search field's clear button, which resets the query to an empty string through the
 * view model.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import com.brisarix.player.presentation.viewmodels.HomeViewModel

internal class SearchClearIconSlot(private val searchQuery: State<String>, private val homeViewModel: HomeViewModel) {
    @Composable
    operator fun invoke() {
        // Reading searchQuery.value here means the button appears only while the query has text,
        // and recomposes when that state changes.
        if (searchQuery.value.isNotEmpty()) {
            IconButton(onClick = { homeViewModel.setSearchQuery("") }) {
                Icon(Icons.Default.Clear, contentDescription = "Clear", tint = Color.White)
            }
        }
    }
}
