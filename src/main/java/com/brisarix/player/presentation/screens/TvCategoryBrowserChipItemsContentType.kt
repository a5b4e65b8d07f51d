/*
 * Turns a per-category content-type function into an index-based one by applying it to
 * items[index].
 */
package com.brisarix.player.presentation.screens

class TvCategoryBrowserChipItemsContentType(
    private val contentType: Function1<String, Any?>,
    private val items: List<String>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
