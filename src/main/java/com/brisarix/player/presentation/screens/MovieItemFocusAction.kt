/*
 * Focus handler for one movie: it first writes the movie's logo URL into the shared
 * focusedImageUrl state, then reports the movie's id through onItemFocused.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.runtime.MutableState

import com.brisarix.player.data.models.ChannelModel

internal class MovieItemFocusAction(
    private val movie: ChannelModel,
    private val onItemFocused: (String) -> Unit,
    private val focusedImageUrl: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        focusedImageUrl.value = movie.logoUrl
        onItemFocused(movie.id)
    }
}
