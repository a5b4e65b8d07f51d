package com.brisarix.player.presentation.screens

// Default content type for grid items: none.
object NullSearchResultContentType : (Any?) -> Any? {
    /**
     * Ignores the item, so every item maps to the same null value.
     */
    override fun invoke(item: Any?): Any? = null
}
