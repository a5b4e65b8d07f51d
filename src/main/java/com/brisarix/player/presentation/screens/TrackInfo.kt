/*
 * Holds one selectable track's label and state, its Media3 group and index, and a cast id
 * defaulting to -1.
 */
package com.brisarix.player.presentation.screens

import androidx.media3.common.TrackGroup

data class TrackInfo(
    val id: String,
    val name: String,
    val isSelected: Boolean,
    val trackGroup: TrackGroup?,
    val trackIndex: Int,
    val castTrackId: Long = -1L,
)
