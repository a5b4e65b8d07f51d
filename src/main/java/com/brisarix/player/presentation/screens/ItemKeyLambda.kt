package com.brisarix.player.presentation.screens

/**
 * Maps an item index to the key of the item at that index.
 */
class ItemKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when index is outside 0 until items.size.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
