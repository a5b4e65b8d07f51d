package com.brisarix.player.presentation.screens

// Default item key: every item gets none
object RelatedItemsNullKey : Function1<Any?, Nothing?> {
    /**
     * A null key makes the lazy list key each item by its position.
     */
    override fun invoke(item: Any?): Nothing? = null
}
