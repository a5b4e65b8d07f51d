package com.brisarix.player.presentation.screens

/**
 * Key function that returns null for every argument.
 */
object SeriesSeasonNoKey : (Any?) -> Nothing? {

    override fun invoke(obj: Any?): Nothing? {
        return null
    }
}
