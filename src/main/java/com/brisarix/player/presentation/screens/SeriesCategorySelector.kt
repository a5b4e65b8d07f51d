/*
 * Click handler object that holds one category key and passes it to setSelectedSeriesCategory on
 * every invoke.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.presentation.viewmodels.HomeViewModel

internal class SeriesCategorySelector(
    private val viewModel: HomeViewModel,
    private val category: String,
) : () -> Unit {
    override fun invoke() {
        viewModel.setSelectedSeriesCategory(category)
    }
}
