/*
 * Orders channels by lowercased name descending; swapping the operands reverses the string order,
 * so "b" sorts before "A".
 */
package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.models.ChannelModel
import java.util.Comparator

class MovieNameDescendingComparator : Comparator<ChannelModel> {

    override fun compare(o1: ChannelModel, o2: ChannelModel): Int {
        val value1 = o2.name.lowercase()
        val value2 = o1.name.lowercase()
        return compareValues(value1, value2)
    }
}
