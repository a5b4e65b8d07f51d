package com.brisarix.player.presentation.screens

internal object TvCategoryListNullKey : (Any) -> Nothing? {
    /**
     * Ignores the item and always returns null, whatever its type.
     */
    override fun invoke(item: Any): Nothing? = null
}
