package com.brisarix.player.presentation.screens

// Default content type for list items: none.
object TvChannelListNoContentType : (Any?) -> Nothing? {
    /**
     * Ignores the item and always returns null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
