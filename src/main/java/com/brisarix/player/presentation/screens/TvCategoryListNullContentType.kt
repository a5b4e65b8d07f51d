/*
 * Content-type function that ignores its item and always returns null.
 */
package com.brisarix.player.presentation.screens

internal object TvCategoryListNullContentType : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
