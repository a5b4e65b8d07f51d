/*
 * Click callback bound to one category name; each call asks the view model to select it.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.presentation.viewmodels.HomeViewModel

internal class SelectCategoryAction(
    private val viewModel: HomeViewModel,
    private val category: String
) : Function0<Unit> {
    override fun invoke() {
        viewModel.setSelectedLiveCategory(category)
    }
}
