/*
 * Resolves a grid index to its key by applying the key lambda to items[index].
 */
package com.brisarix.player.presentation.screens

class MovieKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
