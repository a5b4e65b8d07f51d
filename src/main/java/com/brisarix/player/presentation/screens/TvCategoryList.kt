/*
 * Lays out the TV category list as a lazy column and builds every row through one shared row
 * factory. Rows are keyed by the category string itself, so the items must be distinct, because
 * two equal names would give duplicate keys.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

/**
 * A column of category rows: a click selects the category, Right moves on to [onNavigateRight].
 * [focusRequester] sits on the selected row.
 */
@Composable
fun TvCategoryList(
    items: List<String>,
    selectedCategory: String,
    onCategorySelect: (String) -> Unit,
    onNavigateRight: () -> Unit,
    focusRequester: FocusRequester,
    modifier: Modifier = Modifier,
) {
    // The row factory is built once per composition of the list, then called for each index with
    // the item scope.
    val row = TvCategoryListItemContent(items, selectedCategory, onCategorySelect, onNavigateRight, focusRequester)
    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        items(
            items.size,
            key = TvCategoryListKeyLookup({ it }, items),
            contentType = TvCategoryListTypeLookup(TvCategoryListNullContentType, items)
        ) { row(this, it) }
    }
}
