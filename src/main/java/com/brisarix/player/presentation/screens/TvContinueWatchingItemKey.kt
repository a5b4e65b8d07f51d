/*
 * Turns a per-item key function into the index-based form a lazy list takes, by reading items at
 * that index.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.WatchProgressModel

class TvContinueWatchingItemKey(
    private val key: (WatchProgressModel) -> Any,
    private val items: List<WatchProgressModel>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
