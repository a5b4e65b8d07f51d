/*
 * Grid content-type function that ignores its argument and always returns null.
 */
package com.brisarix.player.presentation.screens

object TvCategoryBrowserGridItemsNullType : Function1<Any?, Void?> {
    override fun invoke(it: Any?): Void? {
        return null
    }
}
