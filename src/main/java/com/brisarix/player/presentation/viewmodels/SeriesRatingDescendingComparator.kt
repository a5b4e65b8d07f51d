/*
 * Orders series by rating, highest first; a null or non-numeric rating counts as 0.0, so "8"
 * precedes "n/a" and null.
 */
package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.models.ChannelModel
import java.util.Comparator

class SeriesRatingDescendingComparator : Comparator<ChannelModel> {

    override fun compare(o1: ChannelModel, o2: ChannelModel): Int {
        val value1 = o2.rating?.toDoubleOrNull() ?: 0.0
        val value2 = o1.rating?.toDoubleOrNull() ?: 0.0
        return compareValues(value1, value2)
    }
}
