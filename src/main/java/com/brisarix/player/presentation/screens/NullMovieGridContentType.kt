package com.brisarix.player.presentation.screens

// Default per-item lambda of the lazy grid: yields no value for any item.
internal object NullMovieGridContentType : (Any?) -> Any? {
    /**
     * Ignores its argument, so every grid element, null included, yields null.
     */
    override fun invoke(item: Any?): Any? = null
}
