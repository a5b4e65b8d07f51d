/*
 * Content-type function that returns null for every item given.
 */
package com.brisarix.player.presentation.screens

internal object TvEpgNoContentType : (Any?) -> Nothing? {
    override fun invoke(noContentType: Any?): Nothing? {
        return null
    }
}
