/*
 * Runs a search for a query and forwards its results into an existing flow collector. Each call
 * builds a new cold flow that runs SearchResultsFlow for that query.
 */
package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.models.ChannelModel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

class GlobalSearchTransform(
    private val viewModel: HomeViewModel
) {
    suspend operator fun invoke(
        collector: FlowCollector<List<ChannelModel>>,
        query: String
    ) {
        collector.emitAll(
            flow {
                SearchResultsFlow(query, viewModel).emitResults(this)
            }
        )
    }
}
