/*
 * Models the player's destinations as one closed set: objects for screens needing no input, and
 * data classes carrying each screen's arguments, so a when over Screen can cover every case.
 */
package com.brisarix.player

import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.DeviceStatusResponse
import com.brisarix.player.data.models.M3ULink

sealed class Screen {
    object Splash : Screen()
    object Home : Screen()
    object Login : Screen()
    object Search : Screen()
    object DataSync : Screen()
    object Error : Screen()
    object UpdateRequired : Screen()
    data class PlaylistSelection(val playlists: List<M3ULink>, val deviceStatus: DeviceStatusResponse) : Screen()
    data class SubscriptionExpired(val message: String, val expiryDate: String?, val isAppExpiry: Boolean = false) : Screen()
    /**
     * startPosition defaults to 0L, so playback starts from the beginning unless a resume point is
     * passed.
     */
    data class VideoPlayer(
        val url: String, 
        val channel: ChannelModel? = null, 
        val startPosition: Long = 0L,
        val hasNextEpisode: Boolean = false,
        val nextEpisodeTitle: String? = null,
        val fromScreen: Screen? = null // Track where user came from
    ) : Screen()
    /**
     * fromScreen holds another Screen value, which lets screens nest.
     */
    data class MovieDetail(
        val movie: ChannelModel,
        val fromScreen: Screen? = null // Track where user came from
    ) : Screen()
}
