/*
 * Shows a full-screen chooser that lists M3U playlists as radio-style rows and passes the tapped
 * playlist to the caller. A row counts as selected when its url equals lastSyncedUrl. A tap shows
 * a short toast and then calls onPlaylistSelected. No selection state is kept here, so the marked
 * row changes only when the caller recomposes with a new lastSyncedUrl.
 */
package com.brisarix.player.presentation.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brisarix.player.R
import com.brisarix.player.data.models.DeviceStatusResponse
import com.brisarix.player.data.models.M3ULink
import com.brisarix.player.ui.theme.NetflixColors

/**
 * The caller owns which playlist is current and what happens after a choice; this composable only
 * draws and forwards taps.
 */
@Composable
fun PlaylistSelectionScreen(
    playlists: List<M3ULink>,
    deviceStatus: DeviceStatusResponse,
    lastSyncedUrl: String?,
    onPlaylistSelected: (M3ULink) -> Unit
) {
    // Read once during composition because the clickable lambda runs outside composition, where
    // LocalContext.current cannot be read, and the toast needs a Context.
    val context = LocalContext.current

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(NetflixColors.background)
    ) {
        // Drawn after the solid background so it sits on top, shading the top and bottom edges
        // with 80% black that fades to transparent in the middle.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color.Black.copy(alpha = 0.8f),
                            Color.Transparent,
                            Color.Black.copy(alpha = 0.8f)
                        )
                    )
                )
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The 48dp top and middle spacers, the 24dp padding and the footer texts take fixed
            // height; the list gets whatever is left.
            Spacer(modifier = Modifier.height(48.dp))
            Text(
                text = stringResource(R.string.app_title_caps),
                style = MaterialTheme.typography.displaySmall,
                fontWeight = FontWeight.Black,
                color = NetflixColors.gold,
                letterSpacing = 4.sp
            )
            Text(
                text = stringResource(R.string.who_is_watching),
                modifier = Modifier.padding(top = 8.dp),
                style = MaterialTheme.typography.headlineMedium,
                color = NetflixColors.textPrimary,
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.height(48.dp))

            // weight(1f) gives the list all remaining column height, so long lists scroll inside
            // it instead of pushing the footer text off screen.
            LazyColumn(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
            ) {
                items(playlists) { selection ->
                    val isSelected = selection.url == lastSyncedUrl
                    
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The toast is shown before the callback runs; a null name is
                                // formatted as an empty string here, while the row title falls
                                // back to the account label.
                                Toast.makeText(context, context.getString(R.string.switching_to, selection.name ?: ""), Toast.LENGTH_SHORT).show()
                                onPlaylistSelected(selection)
                            }
                            .padding(vertical = 16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // A null onClick makes the button display-only, so taps go to the Row's
                        // clickable and the button just mirrors isSelected.
                        RadioButton(
                            selected = isSelected,
                            onClick = null,
                            colors = RadioButtonDefaults.colors(selectedColor = NetflixColors.gold)
                        )
                        Spacer(modifier = Modifier.width(16.dp))
                        Column {
                            Text(
                                text = selection.name ?: stringResource(R.string.account_label),
                                color = NetflixColors.textPrimary,
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.Bold
                            )
                            // Protected playlists only get an extra muted status line; a tap on
                            // them goes through the same toast and callback as any other row.
                            if (selection.isProtected) {
                                Text(
                                    text = stringResource(R.string.status_protected),
                                    color = NetflixColors.textMuted,
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                        }
                    }
                    // A divider is added after every row, including the last one.
                    HorizontalDivider(color = Color.Gray.copy(alpha = 0.2f))
                }
            }

            Spacer(modifier = Modifier.height(24.dp))
            Text(
                text = stringResource(R.string.select_account_to_continue),
                color = NetflixColors.textSecondary,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}
