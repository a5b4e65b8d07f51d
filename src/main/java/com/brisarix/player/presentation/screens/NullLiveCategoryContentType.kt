package com.brisarix.player.presentation.screens

// Default per-item lambda of the lazy list: yields no value for any item.
internal object NullLiveCategoryContentType : (Any?) -> Any? {
    /**
     * Ignores its argument, so every element, null included, yields null.
     */
    override fun invoke(item: Any?): Any? = null
}
