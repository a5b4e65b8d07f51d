/*
 * Orders series by name ascending, ignoring case: both names are lowercased first, so "drama" and
 * "Drama" compare as 0.
 */
package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.models.ChannelModel
import java.util.Comparator

class SeriesNameComparator : Comparator<ChannelModel> {

    override fun compare(o1: ChannelModel, o2: ChannelModel): Int {
        val value1 = o1.name.lowercase()
        val value2 = o2.name.lowercase()
        return compareValues(value1, value2)
    }
}
