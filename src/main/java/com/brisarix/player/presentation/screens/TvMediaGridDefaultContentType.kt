/*
 * Returns null for any grid item, so every item shares one content type.
 */
package com.brisarix.player.presentation.screens

object TvMediaGridDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
