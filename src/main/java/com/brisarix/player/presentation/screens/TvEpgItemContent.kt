/*
 * Renders one programme-guide row: a card for the programme at the given index followed by an 8 dp
 * gap. Live status and catch-up availability are computed from the programme's start and stop
 * times against the current clock. Clicking the card starts catch-up playback through the
 * callback, but only for ended programmes on channels whose archive flag is 1.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.brisarix.player.R
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.EpgProgramModel

internal class TvEpgItemContent(
    private val items: List<EpgProgramModel>,
    private val onPlayCatchup: (ChannelModel, EpgProgramModel) -> Unit,
    private val selectedChannel: State<ChannelModel?>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val program = items[index]
        // Timestamps are in seconds and are scaled to milliseconds to match the clock, so a stop
        // time of 1000 becomes 1,000,000 ms.
        val isEnded = System.currentTimeMillis() > program.stopTimestamp * 1000L
        val start = program.startTimestamp * 1000L
        val end = program.stopTimestamp * 1000L
        val now = System.currentTimeMillis()
        // The range is inclusive at both ends, so a programme counts as active at its exact start
        // and stop milliseconds.
        val isActive = now in start..end
        // When no channel is selected, this is false.
        val canPlayCatchup = selectedChannel.value?.tvArchive == 1 && isEnded

        // isPast receives catch-up availability, not isEnded, so an ended programme on a channel
        // without archive is drawn as not past.
        TvEpgCard(
            title = program.title,
            time = "${program.startTime} - ${program.endTime}",
            description = program.description.ifEmpty { stringResource(R.string.no_description) },
            isActive = isActive,
            isPast = canPlayCatchup,
            onClick = remember(canPlayCatchup, onPlayCatchup, selectedChannel, program) {
                {
                    if (canPlayCatchup) {
                        // This runs only when canPlayCatchup was true at composition, which
                        // required a selected channel.
                        onPlayCatchup(selectedChannel.value!!, program)
                    }
                }
            },
        )

        Spacer(modifier = Modifier.height(8.dp))
    }
}
