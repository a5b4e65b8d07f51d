/*
 * Returns null for any argument, so every item shares one content type.
 */
package com.brisarix.player.presentation.screens

object TvContinueWatchingDefaultContentType : (Any?) -> Any? {
    override fun invoke(progress: Any?): Any? = null
}
