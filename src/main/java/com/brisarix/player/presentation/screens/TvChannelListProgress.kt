/*
 * Wraps the progress value fixed at construction, so each call returns that same value.
 */
package com.brisarix.player.presentation.screens

internal class TvChannelListProgress(
    private val progress: Float
) : () -> Float {
    override fun invoke(): Float = progress
}
