package com.brisarix.player.presentation.screens

class TvSeriesSidebarNullKey(): (String) -> Nothing? {
    /**
     * Returns null for every category, so keys fall back to list position.
     */
    override fun invoke(item: String): Nothing? {
        return null
    }
}
