/*
 * Function object that ignores its argument and always returns null.
 */
package com.brisarix.player.presentation.screens

internal class SeriesGridNullItemLambda : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
