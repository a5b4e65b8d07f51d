package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.models.SeasonModel
import java.util.Comparator

/**
 * Orders seasons by ascending season number.
 */
class SeasonNumberComparator<T> : Comparator<SeasonModel> {

    override fun compare(o1: SeasonModel, o2: SeasonModel): Int {
        val num1 = o1.number
        val num2 = o2.number

        // Equal numbers compare as 0, so a stable sort keeps their input order.
        return compareValues(num1, num2)
    }
}
