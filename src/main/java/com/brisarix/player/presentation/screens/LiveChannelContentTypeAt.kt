/*
 * Maps a lazy list index to the content type computed for items[index].
 */
package com.brisarix.player.presentation.screens

internal class LiveChannelContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
