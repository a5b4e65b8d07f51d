/*
 * Switches the home screen state to Loading with a waiting message.
 */
package com.brisarix.player.presentation.viewmodels

private fun HomeViewModel.showPreparingContent() {
    _uiState.value = HomeUiState.Loading("Please wait while we prepare your content...")
}
