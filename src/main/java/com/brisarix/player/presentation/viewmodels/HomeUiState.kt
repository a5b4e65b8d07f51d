/*
 * Closed set of home screen states; because the class is sealed, a when over HomeUiState can cover
 * every case without an else branch.
 */
package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.models.ChannelModel

sealed class HomeUiState {
    data class Loading(val message: String? = null) : HomeUiState()
    /**
     * Three channel lists, each with its own category list; subscriptionInfo may be omitted and is
     * then null.
     */
    data class Success(
        val movies: List<ChannelModel>,
        val series: List<ChannelModel>,
        val live: List<ChannelModel>,
        val movieCategories: List<String>,
        val seriesCategories: List<String>,
        val liveCategories: List<String>,
        val subscriptionInfo: Map<String, Any?>? = null
    ) : HomeUiState()
    data class Error(val message: String) : HomeUiState()
    data class PlaylistRequired(val mac: String) : HomeUiState()
    object Empty : HomeUiState()
}
