/*
 * Maps a list index to a key by applying key to items[index].
 */
package com.brisarix.player.presentation.screens

internal class SeriesItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
