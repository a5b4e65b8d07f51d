/*
 * Draws the single-line search text field bound to the view model's query. The field always shows
 * searchQuery.value and sends each edit to setSearchQuery, so typed text appears only after that
 * state reflects it. The trailing slot gets the same state and view model through
 * SearchClearIconSlot.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.brisarix.player.presentation.viewmodels.HomeViewModel
import com.brisarix.player.ui.theme.NetflixColors

internal class SearchTextFieldSlot(private val searchQuery: State<String>, private val homeViewModel: HomeViewModel) {
    @Composable
    operator fun invoke() {
        TextField(
            value = searchQuery.value,
            onValueChange = { homeViewModel.setSearchQuery(it) },
            modifier = Modifier.fillMaxWidth().padding(end = 16.dp),
            placeholder = { Text("Movies, Shows, Episodes...", color = Color.Gray) },
            trailingIcon = { SearchClearIconSlot(searchQuery, homeViewModel)() },
            singleLine = true,
            colors = TextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                cursorColor = NetflixColors.gold,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent
            )
        )
    }
}
