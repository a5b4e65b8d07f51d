package com.brisarix.player.presentation.screens

/**
 * Returns null for every item, including null, so no key is supplied.
 */
object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
