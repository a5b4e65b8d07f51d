package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.models.ChannelModel

// Orders by numeric id, highest first; non-numeric ids count as 0.
class MovieIdDescendingComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val bId = (b as ChannelModel).id.toIntOrNull() ?: 0
        val aId = (a as ChannelModel).id.toIntOrNull() ?: 0
        // Ids outside Int range also become 0, e.g. "12" sorts before "abc".
        return compareValues(bId, aId)
    }
}
