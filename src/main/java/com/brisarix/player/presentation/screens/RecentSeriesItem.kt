/*
 * Shows recently added series as a titled row in a lazy list: RecentSeriesRow wraps the items in a
 * State via rememberUpdatedState and invokes a RecentSeriesItem, which renders them through
 * ContentRow.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brisarix.player.R
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.presentation.components.ContentRow

// Recently Added — Series
private class RecentSeriesItem(
    private val onItemClick: (ChannelModel, Long) -> Unit,
    private val recentSeries: State<List<ChannelModel>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Title comes from the recently_added_series resource; every series in the list is shown,
        // and a click forwards it with 0 as the Long argument.
        ContentRow(
            title = stringResource(R.string.recently_added_series),
            items = recentSeries.value,
            onItemClick = { onItemClick(it, 0) },
            modifier = Modifier.padding(top = 24.dp),
            false,
            {}
        )
    }
}

/**
 * The State created here is updated to the passed list on each recomposition, so the row always
 * reads the latest items.
 */
@Composable
internal fun LazyItemScope.RecentSeriesRow(items: List<ChannelModel>, onItemClick: (ChannelModel, Long) -> Unit) =
    RecentSeriesItem(onItemClick, rememberUpdatedState(items))(this)
