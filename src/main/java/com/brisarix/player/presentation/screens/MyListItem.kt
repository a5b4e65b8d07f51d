/*
 * Shows the user's saved channels as a titled row in a lazy list: MyListRow wraps the items with
 * rememberUpdatedState, hands that State to a MyListItem and invokes it with the item scope.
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

// My List
private class MyListItem(
    private val onItemClick: (ChannelModel, Long) -> Unit,
    private val myList: State<List<ChannelModel>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The title comes from the my_list string resource, so it follows the device locale;
        // unlike a category row, every item is shown, with no cap of 15.
        ContentRow(
            title = stringResource(R.string.my_list),
            items = myList.value,
            onItemClick = { onItemClick(it, 0) },
            modifier = Modifier.padding(top = 24.dp),
            false,
            {}
        )
    }
}

/**
 * rememberUpdatedState writes the newest list into the remembered State on each recomposition.
 */
@Composable
internal fun LazyItemScope.MyListRow(items: List<ChannelModel>, onItemClick: (ChannelModel, Long) -> Unit) =
    MyListItem(onItemClick, rememberUpdatedState(items))(this)
