/*
 * Shows the auto-sync section of the settings screen: a description, the last sync time, an on/off
 * row and, only while auto-sync is on, a radio list of intervals. It only reads the two State
 * values passed in, and every change goes to HomeViewModel's setters. Nothing is updated locally,
 * so the switch and the radio marks move only after the view model's state changes and this
 * content recomposes.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.brisarix.player.R
import com.brisarix.player.presentation.viewmodels.HomeViewModel
import com.brisarix.player.ui.theme.NetflixColors

/** Auto-sync settings content of [SettingsScreen]. */
@Composable
internal fun AutoSyncSettingsContent(
    lastSyncFormatted: String,
    intervals: List<Pair<Int, String>>,
    homeViewModel: HomeViewModel,
    autoSyncEnabled: State<Boolean>,
    autoSyncIntervalHours: State<Int>,
) {
    // The 14dp gap separates every direct child, including the divider and each interval row.
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {

        // Description
        Text(
            text = stringResource(R.string.auto_sync_desc),
            style = MaterialTheme.typography.bodySmall,
            color = Color.White.copy(alpha = 0.7f)
        )

        // Last Synced Time
        Text(
            text = stringResource(R.string.last_synced_on, lastSyncFormatted),
            style = MaterialTheme.typography.labelMedium,
            color = NetflixColors.Gold
        )

        HorizontalDivider(color = Color.White.copy(alpha = 0.1f))

        // Auto-Sync Toggle Row
        Row(
            modifier = Modifier.fillMaxWidth().clickable { homeViewModel.setAutoSyncEnabled(!autoSyncEnabled.value) }.padding(vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight of 1f gives the title the remaining width, which pushes the switch to the
            // row's end.
            Text(
                text = stringResource(R.string.auto_sync_title),
                style = MaterialTheme.typography.bodyMedium,
                color = Color.White,
                modifier = Modifier.weight(1f)
            )
            // A row click negates the current value, while the switch passes the value it
            // requests. Both go through the same setter, so the two paths agree.
            Switch(
                checked = autoSyncEnabled.value,
                onCheckedChange = { it ->
                    homeViewModel.setAutoSyncEnabled(it)
                },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.Black,
                    checkedTrackColor = NetflixColors.Gold
                )
            )
        }

        // Intervals Radio Selection
        if (autoSyncEnabled.value) {
            // Because autoSyncEnabled.value is read in composition, turning auto-sync off removes
            // this title and the whole interval list on the next recomposition.
            Text(
                text = stringResource(R.string.sync_interval_title),
                style = MaterialTheme.typography.labelLarge,
                color = NetflixColors.Gold,
                fontWeight = FontWeight.Bold
            )

            // Each pair is hours then label, and a row is selected when its hours equal the
            // current interval. With a current value of 6 and pairs for 6 and 12, only the first
            // row is marked. Duplicate hours would mark several rows, and a value missing from the
            // list marks none.
            intervals.forEach { (hours, label) ->
                val isSelected = autoSyncIntervalHours.value == hours
                Row(
                    modifier = Modifier.fillMaxWidth().clickable { homeViewModel.setAutoSyncIntervalHours(hours) }.padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The row click and the radio click both call the same setter with this row's
                    // hours, so either tap selects it.
                    RadioButton(
                        selected = isSelected,
                        onClick = { homeViewModel.setAutoSyncIntervalHours(hours) },
                        colors = RadioButtonDefaults.colors(
                            selectedColor = NetflixColors.Gold,
                            unselectedColor = Color.Gray
                        )
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = label,
                        style = MaterialTheme.typography.bodyMedium,
                        color = if (isSelected) NetflixColors.Gold else Color.White
                    )
                }
            }
        }
    }
}
