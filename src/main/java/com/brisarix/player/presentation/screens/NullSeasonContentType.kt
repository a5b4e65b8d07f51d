package com.brisarix.player.presentation.screens

/**
 * Content-type function that returns null for every argument.
 */
object NullSeasonContentType : (Any?) -> Nothing? {

    override fun invoke(obj: Any?): Nothing? {
        return null
    }
}
