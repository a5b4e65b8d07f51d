/*
 * Wraps one episode with a click callback, so calling it with no arguments passes that episode to
 * the callback.
 */
package com.brisarix.player.presentation.screens

import com.brisarix.player.data.models.EpisodeModel

// ═══════════════════════════════════════════════════
// Episode click action — lambda capture holder
// ═══════════════════════════════════════════════════

class EpisodeClickAction(
    val onEpisodeClick: (EpisodeModel) -> Unit,
    val episode: EpisodeModel
) : () -> Unit {
    override fun invoke() = onEpisodeClick(episode)
}
