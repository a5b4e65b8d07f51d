/*
 * Replaces the UI state with a Success that has empty movie, series and live lists. Each category
 * list starts with the all label, and the subscription service's last status is kept.
 */
package com.brisarix.player.presentation.viewmodels

internal class StartFullSyncUpdate(
    private val viewModel: HomeViewModel,
    private val allString: String,
    private val movieCatNames: List<String>,
    private val seriesCatNames: List<String>,
    private val liveCatNames: List<String>
) {
    fun run() {
        viewModel._uiState.value = HomeUiState.Success(
            emptyList(),
            emptyList(),
            emptyList(),
            listOf(allString) + movieCatNames,
            listOf(allString) + seriesCatNames,
            listOf(allString) + liveCatNames,
            viewModel.subscriptionService.lastStatus
        )
    }
}
