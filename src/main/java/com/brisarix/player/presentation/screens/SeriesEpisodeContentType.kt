/*
 * Maps an index to the episode at that position, then applies the content-type function to it.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.EpisodeModel

class SeriesEpisodeContentType(private val contentType: (EpisodeModel) -> Any?, private val items: List<EpisodeModel>) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
