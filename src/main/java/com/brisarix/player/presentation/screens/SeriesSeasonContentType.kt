/*
 * Maps an index to a content type by applying the function to the season at that position.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.SeasonModel

class SeriesSeasonContentType(private val contentType: (SeasonModel) -> Any?, private val items: List<SeasonModel>) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
