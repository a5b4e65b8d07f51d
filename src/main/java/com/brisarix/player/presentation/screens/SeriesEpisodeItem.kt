/*
 * Renders one episode of a list by index. It takes the episode at that index, works out whether it
 * is the current one, and shows it as an EpisodeCard whose click handler is bound to that episode.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.brisarix.player.data.models.EpisodeModel
import com.brisarix.player.data.models.SeasonModel
import com.brisarix.player.data.models.sanitizeMediaId

class SeriesEpisodeItem(private val items: List<EpisodeModel>, private val currentEpisodeId: String?, private val selectedSeason: SeasonModel?, private val onEpisodeClick: (EpisodeModel) -> Unit) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, otherwise List.get throws.
        val episode = items[index]
        val episodeId = sanitizeMediaId(episode.id)
        // The current episode matches either by sanitized id or by episode number
        val isWatched = currentEpisodeId != null && (episodeId == currentEpisodeId || episode.episodeNumber == currentEpisodeId)
        val seasonNum = selectedSeason?.number

        // Because remember is keyed on the callback and the episode, the same click action is kept
        // across recompositions until either of them changes.
        EpisodeCard(
            episode = episode,
            seasonNumber = seasonNum,
            isWatched = isWatched,
            onClick = remember(onEpisodeClick, episode) { EpisodeClickAction(onEpisodeClick, episode) }
        )
    }
}
