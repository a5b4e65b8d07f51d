package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.models.ChannelModel

// Orders by numeric rating, highest first; missing or unparsable ratings count as 0.
class RatingDescendingComparator2<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val bR = (b as ChannelModel).rating?.toDoubleOrNull() ?: 0.0
        val aR = (a as ChannelModel).rating?.toDoubleOrNull() ?: 0.0
        // The casts throw ClassCastException for elements that are not ChannelModel.
        return compareValues(bR, aR)
    }
}
