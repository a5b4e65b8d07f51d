/*
 * Click handler that passes its fixed category string to the view model's movie-category setter.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.presentation.viewmodels.HomeViewModel

internal class CategoryChipClick(private val viewModel: HomeViewModel, private val category: String) : () -> Unit {
    override fun invoke() = viewModel.setSelectedMovieCategory(category)
}
