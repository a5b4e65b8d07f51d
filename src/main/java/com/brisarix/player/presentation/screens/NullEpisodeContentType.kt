/*
 * Content-type function that ignores its argument and always yields null.
 */
package com.brisarix.player.presentation.screens

object NullEpisodeContentType : (Any?) -> Nothing? {

    override fun invoke(obj: Any?): Nothing? {
        return null
    }
}
