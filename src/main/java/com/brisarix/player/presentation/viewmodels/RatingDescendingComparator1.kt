package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.models.ChannelModel

// Orders by numeric rating, highest first; missing or unparsable ratings count as 0.
class RatingDescendingComparator1<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val bR = (b as ChannelModel).rating?.toDoubleOrNull() ?: 0.0
        val aR = (a as ChannelModel).rating?.toDoubleOrNull() ?: 0.0
        // b is compared before a to sort descending: "7.2" and "8.5" put 8.5 first.
        return compareValues(bR, aR)
    }
}
