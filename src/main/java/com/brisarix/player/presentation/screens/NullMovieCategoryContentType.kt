package com.brisarix.player.presentation.screens

/**
 * Default per-item lambda of items(): returns null for every item, null included, as a key (so
 * items are keyed by position) or as a content type.
 */
object NullMovieCategoryContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
