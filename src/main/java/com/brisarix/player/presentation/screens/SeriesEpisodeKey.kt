/*
 * Maps an index to a key by applying the key function to the episode at that position.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.EpisodeModel

class SeriesEpisodeKey(private val key: (EpisodeModel) -> Any, private val items: List<EpisodeModel>) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
