/*
 * Click handler that passes its stored category to the selection callback when invoked.
 */
package com.brisarix.player.presentation.screens

internal class TvCategoryListClick(
    private val onCategorySelect: (String) -> Unit,
    private val category: String,
) : () -> Unit {
    override fun invoke() {
        onCategorySelect(category)
    }
}
