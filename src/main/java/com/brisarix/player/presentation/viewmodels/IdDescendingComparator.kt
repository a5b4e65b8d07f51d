/*
 * Sorts channels by numeric id, highest first.
 */
package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.models.ChannelModel

class IdDescendingComparator : Comparator<ChannelModel> {
    /**
     * Non-numeric ids count as 0, so "12" precedes "7" precedes "abc".
     */
    override fun compare(o1: ChannelModel, o2: ChannelModel) =
        compareValues(o2.id.toIntOrNull() ?: 0, o1.id.toIntOrNull() ?: 0)
}
