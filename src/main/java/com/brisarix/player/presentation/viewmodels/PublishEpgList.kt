package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.models.EpgProgramModel

/**
 * Publishes the given programs to the _epgList StateFlow.
 */
internal fun HomeViewModel.publishEpgList(programs: List<EpgProgramModel>) {
        // Replaces the previous list wholesale rather than merging into it.
        _epgList.value = programs
    }
