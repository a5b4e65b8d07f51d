/*
 * Shows a "More Like This" block: a white heading above a horizontally scrolling row with one item
 * per entry in relatedContent, in list order. Each item is drawn by RelatedItemContent and gets a
 * key and content type built from the same list.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.brisarix.player.data.models.ChannelModel

/**
 * The list is fixed when the object is built, so a new list needs a new instance. If the list is
 * empty, the heading and spacing still appear above an empty row.
 */
class MovieDetailRelatedItem(
    private val relatedContent: List<ChannelModel>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Column(
            modifier = Modifier.padding(top = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "More Like This",
                modifier = Modifier.padding(horizontal = 24.dp),
                color = Color.White,
                style = MaterialTheme.typography.titleLarge
            )
            Spacer(modifier = Modifier.height(16.dp))
            // The 24dp content padding matches the heading's horizontal padding, so the first card
            // lines up with the title while still scrolling to the edge.
            LazyRow(
                contentPadding = PaddingValues(horizontal = 24.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The count is relatedContent.size, so each index from 0 to size - 1 maps to one
                // entry. The key is built from each ChannelModel's id, and lazy layouts require
                // item keys to be unique within the row.
                items(
                    relatedContent.size,
                    key = RelatedItemKey({ (it as ChannelModel).id }, relatedContent),
                    contentType = RelatedItemContentType(NullRelatedItemContentType, relatedContent)
                ) { RelatedItemContent(relatedContent)(this, it) }
            }
        }
    }
}
