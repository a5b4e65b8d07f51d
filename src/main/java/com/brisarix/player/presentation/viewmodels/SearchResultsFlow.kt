/*
 * Emits one list of results for a query. Queries shorter than three characters give an empty list.
 * Otherwise the account database is searched first, and if it finds nothing, the movies, series
 * and live channels already in the UI state are filtered by name.
 */
package com.brisarix.player.presentation.viewmodels

import android.util.Log

import com.brisarix.player.data.models.ChannelModel

import kotlinx.coroutines.flow.FlowCollector

internal class SearchResultsFlow(
    private val query: String,
    private val viewModel: HomeViewModel
) {
    suspend fun emitResults(collector: FlowCollector<List<ChannelModel>>) {
        if (query.length < 3) {
            collector.emit(emptyList())
            return
        }

        var dbResults = emptyList<ChannelModel>()
        // The database search is keyed by the account username, so without credentials it is
        // skipped and only the in-memory search can apply.
        val creds = viewModel.getXtreamCreds()?.first
        if (creds != null) {
            try {
                dbResults = viewModel.database.accountDataDao()
                    .globalSearch(creds.username, query)
                    .map { it.toModel() }
            } catch (e: Exception) {
                Log.e("HomeViewModel", "Global search error: ${e.message}")
            }
        }

        if (dbResults.isNotEmpty()) {
            collector.emit(dbResults)
        } else {
            val state = viewModel._uiState.value
            if (state is HomeUiState.Success) {
                val results = (state.movies + state.series + state.live)
                    .filter { it.name.contains(query, ignoreCase = true) }
                    .distinctBy { it.id }
                collector.emit(results)
            } else {
                collector.emit(emptyList())
            }
        }
    }
}
