package com.brisarix.player.presentation.screens

class TvSeriesSidebarNullContentType(): (String) -> Nothing? {
    /**
     * Returns null for every category, so all rows share one content type.
     */
    override fun invoke(item: String): Nothing? {
        return null
    }
}
