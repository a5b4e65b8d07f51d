package com.brisarix.player.presentation.screens

/**
 * Gives every item a null key, so positions serve as keys.
 */
internal object DefaultItemKey2 : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
