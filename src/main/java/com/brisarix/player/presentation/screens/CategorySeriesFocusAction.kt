/*
 * Runs when a category series card gains focus: it writes the item's logo URL into shared
 * focusedImageUrl state, then passes the item's id to onItemFocused.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.runtime.MutableState

import com.brisarix.player.data.models.ChannelModel

internal class CategorySeriesFocusAction(private val item: ChannelModel, private val onItemFocused: (String) -> Unit, private val focusedImageUrl: MutableState<String?>) : () -> Unit {

    override fun invoke() {
        focusedImageUrl.value = item.logoUrl
                    onItemFocused(item.id)
    }
}
