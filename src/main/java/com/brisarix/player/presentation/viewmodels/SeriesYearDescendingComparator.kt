/*
 * Orders series by year, newest first; a null or non-integer year such as "unknown" counts as 0,
 * after any positive year.
 */
package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.models.ChannelModel
import java.util.Comparator

class SeriesYearDescendingComparator : Comparator<ChannelModel> {

    override fun compare(o1: ChannelModel, o2: ChannelModel): Int {
        val value1 = o2.year?.toIntOrNull() ?: 0
        val value2 = o1.year?.toIntOrNull() ?: 0
        return compareValues(value1, value2)
    }
}
