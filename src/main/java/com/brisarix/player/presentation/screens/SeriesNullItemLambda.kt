/*
 * Function object that returns null for any argument and ignores its input.
 */
package com.brisarix.player.presentation.screens

internal class SeriesNullItemLambda : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
