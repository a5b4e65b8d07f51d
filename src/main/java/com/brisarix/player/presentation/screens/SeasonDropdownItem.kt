/*
 * Draws a header for a lazy list item, with an episodes title on the left and a season picker
 * button pushed to the right edge, followed by a thin divider. The selected season is a
 * MutableState owned by the caller. The button content and the menu items both receive that same
 * state object. Whether the menu is open is local state created here: the button sets it to open,
 * and dismissing the menu sets it back to closed.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.brisarix.player.R
import com.brisarix.player.data.models.SeasonModel
import com.brisarix.player.ui.theme.NetflixColors

// ═══════════════════════════════════════════════════
// Season Dropdown with Episodes Header
// ═══════════════════════════════════════════════════

class SeasonDropdownItem(
    private val selectedSeason: MutableState<SeasonModel?>,
    private val seasonsList: List<SeasonModel>
) {
    @Composable
    fun LazyItemScope.Content() {
        Column(
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    stringResource(R.string.episodes),
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge
                )

                // With the Row at full width, this weight 1 spacer takes all the width the title
                // and button leave, pushing the button to the right edge.
                Spacer(Modifier.weight(1f))

                // The open flag starts false. remember keeps it across recompositions, but it
                // resets to closed if this item leaves composition, for example when a lazy list
                // disposes it after scrolling away.
                val showDrop = remember { mutableStateOf(false) }
                // Wrapping both the button and the menu in one Box positions the DropdownMenu
                // popup against the button.
                Box(contentAlignment = Alignment.TopStart) {
                    Button(
                        onClick = { showDrop.value = true },
                        shape = RoundedCornerShape(4.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.White.copy(alpha = 0.1f)
                        ),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp)
                    ) {
                        // Built from the selected season state and invoked with the Button's
                        // RowScope as receiver, so its content lays out inside the button.
                        SeasonSelectorButtonContent(selectedSeason)(this)
                    }

                    // Visibility follows showDrop alone: an outside tap or back press triggers
                    // onDismissRequest, which clears the flag.
                    DropdownMenu(
                        expanded = showDrop.value,
                        onDismissRequest = { showDrop.value = false },
                        modifier = Modifier.background(NetflixColors.Surface)
                    ) {
                        // Menu items get the season list, the shared selection and the same open
                        // flag, and run in the menu's ColumnScope.
                        SeasonDropdownItems(seasonsList, selectedSeason, showDrop)(this)
                    }
                }
            }

            // Sits 16 dp below the header row and uses the same faint white as the button
            // background.
            HorizontalDivider(
                modifier = Modifier.padding(top = 16.dp),
                color = Color.White.copy(alpha = 0.1f),
                thickness = 1.dp
            )
        }
    }
}
