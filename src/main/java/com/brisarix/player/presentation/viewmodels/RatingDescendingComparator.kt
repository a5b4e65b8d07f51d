package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.models.ChannelModel

// Missing or non-numeric ratings count as 0.0
internal val ratingDescendingComparator: Comparator<ChannelModel> =
    compareByDescending { channel -> channel.rating?.toDoubleOrNull() ?: 0.0 }
