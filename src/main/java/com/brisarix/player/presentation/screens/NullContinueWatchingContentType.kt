/*
 * Content-type lambda that returns null for whatever item it is given.
 */
package com.brisarix.player.presentation.screens

object NullContinueWatchingContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
