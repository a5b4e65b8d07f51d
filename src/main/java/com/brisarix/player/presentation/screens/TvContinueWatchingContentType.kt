/*
 * Turns a per-item content-type function into the index-based form a lazy list takes, by reading
 * items at each index.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.WatchProgressModel

class TvContinueWatchingContentType(
    private val contentType: (WatchProgressModel) -> Any?,
    private val items: List<WatchProgressModel>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
