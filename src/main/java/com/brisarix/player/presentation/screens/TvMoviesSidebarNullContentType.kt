/*
 * Content-type function for sidebar items that always returns null.
 */
package com.brisarix.player.presentation.screens

object TvMoviesSidebarNullContentType : (Any?) -> Nothing? {

    override fun invoke(item: Any?): Nothing? = null
}
