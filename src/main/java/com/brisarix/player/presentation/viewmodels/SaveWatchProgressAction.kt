/*
 * Saves playback progress for a channel. A series episode watched to the end moves history
 * forward: the next episode is saved, or the last episode is removed. Every branch then refreshes
 * the view model's user lists.
 */
package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.models.ChannelModel

internal class SaveWatchProgressAction(
    private val channel: ChannelModel,
    private val duration: Long,
    private val position: Long,
    private val viewModel: HomeViewModel
) {
    suspend fun run() {
        // Only series ids that contain the _ep_ separator count as episodes. The text before the
        // separator is the series id and the text after it is the episode id.
        val isSeries = channel.type == "series" && channel.id.contains("_ep_")
        // An episode watched past 95% counts as finished
        if (isSeries && duration > 0 && position > duration * 0.95) {
            val parentSeriesId = channel.id.substringBefore("_ep_")
            val currentEpId = channel.id.substringAfter("_ep_")

            val seriesModel = viewModel.getOrFetchMediaDetail(channel)
            val allEpisodes = seriesModel?.seasons?.flatMap { it.episodes } ?: emptyList()
            val currentIndex = allEpisodes.indexOfFirst {
                // The episode is matched by id, by episode number, or by a season_episode string,
                // so an id of 2_5 finds season 2, episode 5.
                it.id == currentEpId || it.episodeNumber == currentEpId || "${it.seasonNumber}_${it.episodeNumber}" == currentEpId
            }

            if (currentIndex != -1 && currentIndex < allEpisodes.size - 1) {
                val nextEp = allEpisodes[currentIndex + 1]
                // Only the text before the first " - " is kept as the series title, and the next
                // episode's title is added after it. The logo falls back to the current one when
                // the still is blank or missing.
                val baseName = channel.name.substringBefore(" - ")
                val nextChannel = channel.copy(
                    id = "${parentSeriesId}_ep_${nextEp.id}",
                    name = "$baseName - ${nextEp.title}",
                    logoUrl = nextEp.stillPath?.takeIf { it.isNotBlank() } ?: channel.logoUrl,
                    streamUrl = nextEp.streamUrl
                )
                viewModel.userPrefsRepo.saveNextEpisode(nextChannel)
                viewModel.refreshUserLists()
            } else if (currentIndex != -1 && currentIndex == allEpisodes.size - 1) {
                viewModel.userPrefsRepo.removeFromHistory(channel)
                viewModel.refreshUserLists()
            } else {
                // This branch covers an episode that was not found or details that could not be
                // loaded. Progress is saved with the trailing flag set to true.
                viewModel.userPrefsRepo.saveWatchProgress(channel, position, duration, true)
                viewModel.refreshUserLists()
            }
        } else {
            viewModel.userPrefsRepo.saveWatchProgress(channel, position, duration)
            viewModel.refreshUserLists()
        }
    }
}
