/*
 * Maps an index to a key by applying the key function to the season at that position.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.SeasonModel

class SeriesSeasonKey(private val key: (SeasonModel) -> Any, private val items: List<SeasonModel>) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
