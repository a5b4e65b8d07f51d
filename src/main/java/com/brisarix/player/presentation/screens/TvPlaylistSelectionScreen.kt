/*
 * Shows one focusable button per playlist in a scrolling column capped at 640dp, under a top bar,
 * and reports the chosen playlist through onPlaylistSelected. A list of focus requesters is built
 * alongside the playlists, so the button at index i owns requesters[i]. A launched effect then
 * sends the first focus to the button whose url matches currentPlaylistUrl. The screen keeps no
 * selection of its own; the caller decides which playlist is current.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brisarix.player.R
import com.brisarix.player.data.models.M3ULink
import com.brisarix.player.presentation.components.TvActionButton
import com.brisarix.player.presentation.components.TvScreenTopBar
import com.brisarix.player.ui.theme.NetflixColors

/**
 * TV playlist picker: one D-pad button per playlist. The current playlist is the gold (primary)
 * button and takes the first focus; without one the first playlist does.
 */
@Composable
fun TvPlaylistSelectionScreen(
    playlists: List<M3ULink>,
    currentPlaylistUrl: String?,
    onPlaylistSelected: (M3ULink) -> Unit
) {
    // Keyed on playlists, so a new list gets one fresh requester per entry; the two lists stay the
    // same size, which keeps requesters[index] below in range.
    val requesters = remember(playlists) { playlists.map { FocusRequester() } }
    // Runs after the first composition and again whenever playlists changes, but not when only
    // currentPlaylistUrl changes, so a later change of the current URL alone does not move focus.
    LaunchedEffect(playlists) {
        // indexOfFirst gives -1 when no url matches, including a null currentPlaylistUrl, and
        // coerceAtLeast(0) turns that into 0. Example: urls [a, b, c] with current "b" gives 1,
        // and current "z" gives 0.
        val index = playlists.indexOfFirst { it.url == currentPlaylistUrl }.coerceAtLeast(0)
        // getOrNull covers an empty list, where index 0 has no requester; the catch swallows a
        // failed focus request, such as one made before the requester is attached to its button.
        try { requesters.getOrNull(index)?.requestFocus() } catch (_: Exception) {}
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(NetflixColors.background)
            .padding(horizontal = 48.dp, vertical = 24.dp)
    ) {
        TvScreenTopBar(
            title = stringResource(R.string.select_playlist),
            subtitle = stringResource(R.string.select_account_to_continue)
        )
        Column(
            modifier = Modifier
                .widthIn(max = 640.dp)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Buttons are matched to requesters by index. A playlist with no name shows the
            // generic account label, and a protected one gets a status subtitle.
            playlists.forEachIndexed { index, playlist ->
                TvActionButton(
                    text = playlist.name ?: stringResource(R.string.account_label),
                    subtitle = if (playlist.isProtected) stringResource(R.string.status_protected) else null,
                    onClick = { onPlaylistSelected(playlist) },
                    requester = requesters[index],
                    isPrimary = playlist.url == currentPlaylistUrl
                )
            }
        }
    }
}
