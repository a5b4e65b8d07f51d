/*
 * Orders channels by rating, highest first; a null or non-numeric rating counts as 0.0, so "7.5"
 * precedes "abc".
 */
package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.models.ChannelModel

class UiStateRatingComparator : Comparator<ChannelModel> {
    override fun compare(o1: ChannelModel, o2: ChannelModel) =
        compareValues(o2.rating?.toDoubleOrNull() ?: 0.0, o1.rating?.toDoubleOrNull() ?: 0.0)
}
