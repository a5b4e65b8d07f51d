package com.brisarix.player.presentation.screens

// Resolves the content type of the item at the given index.
internal class TvSeriesContinueWatchingContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * The index must fall inside items, or the lookup throws.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
