/*
 * Equal season numbers compare as 0, so a stable sort such as sortedWith keeps those seasons in
 * their incoming order.
 */
package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.models.SeasonModel
import java.util.Comparator

/**
 * Orders seasons by ascending season number.
 */
class SeasonNumberComparator : Comparator<SeasonModel> {

    override fun compare(o1: SeasonModel, o2: SeasonModel): Int {
        return compareValues(o1.number, o2.number)
    }
}
