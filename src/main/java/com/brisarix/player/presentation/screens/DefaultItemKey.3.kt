package com.brisarix.player.presentation.screens

// Default per-item lambda of the grid's items(): yields null for every item
object DefaultItemKey : (Any?) -> Any? {
    /**
     * Ignores its argument, so every item, null included, maps to null.
     */
    override fun invoke(item: Any?): Any? =
        null
}
