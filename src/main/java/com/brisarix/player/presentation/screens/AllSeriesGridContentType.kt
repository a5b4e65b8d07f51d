/*
 * Gives the content type for a grid index by applying contentType to the item at that index. A
 * non-Number index throws on the cast.
 */
package com.brisarix.player.presentation.screens

internal class AllSeriesGridContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Any?) -> Any? {

    override fun invoke(index: Any?): Any? = invoke((index as Number).toInt())

    operator fun invoke(index: Int): Any? = contentType(items[index])
}
