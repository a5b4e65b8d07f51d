package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.EpisodeModel

class EpisodeClickAction(private val onEpisodeClick: (EpisodeModel) -> Unit, private val episode: EpisodeModel) : () -> Unit {
    /**
     * Calls onEpisodeClick with the episode captured at construction.
     */
    override fun invoke() {
        onEpisodeClick(episode)
    }
}
