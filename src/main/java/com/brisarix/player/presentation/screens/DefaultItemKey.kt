package com.brisarix.player.presentation.screens

/**
 * Returns null for every item, so lazy lists key items by position.
 */
private object DefaultItemKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
