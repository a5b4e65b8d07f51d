/*
 * Turns a per-category key function into an index-based one by applying it to items[index].
 */
package com.brisarix.player.presentation.screens

class TvCategoryBrowserChipItemsKey(
    private val key: Function1<String, Any>,
    private val items: List<String>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
