package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.models.ChannelModel

// Orders by numeric id, highest first; non-numeric ids count as 0.
class SeriesIdDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val bId = (b as ChannelModel).id.toIntOrNull() ?: 0
        val aId = (a as ChannelModel).id.toIntOrNull() ?: 0
        // b before a gives descending order; non-ChannelModel elements fail the cast.
        return compareValues(bId, aId)
    }
}
