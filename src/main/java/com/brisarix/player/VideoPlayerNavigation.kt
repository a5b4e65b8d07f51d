/*
 * Moves playback between the minimized state and the full player by writing into Compose
 * MutableState holders that the caller owns. openVideoPlayer refreshes the stream URL, clears the
 * minimized URL and channel, checks whether a following episode exists, and then sets a
 * VideoPlayer screen. playNextEpisode starts from that VideoPlayer screen, builds the next
 * episode's ChannelModel from the current one, saves it through the view model and passes it to
 * navigateToPlayer. Both functions depend on ids in the "_ep_" form and use the same episode
 * match.
 */
package com.brisarix.player

import androidx.compose.runtime.MutableState
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.presentation.viewmodels.HomeViewModel

fun setMinimizedVideoUrl(minimizedVideoUrl: MutableState<String?>, url: String?) {
    minimizedVideoUrl.value = url
}

fun setMinimizedChannel(minimizedChannel: MutableState<ChannelModel?>, channel: ChannelModel?) {
    minimizedChannel.value = channel
}

fun setCurrentScreen(currentScreen: MutableState<Screen>, screen: Screen) {
    currentScreen.value = screen
}

suspend fun playNextEpisode(
    screen: Screen,
    homeViewModel: HomeViewModel,
    navigateToPlayer: (streamUrl: String, channel: ChannelModel, startPosition: Long, fromScreen: Screen) -> Unit
) {
    // The cast throws ClassCastException for any screen other than Screen.VideoPlayer, so callers
    // must pass the player screen.
    val videoPlayerScreen = screen as Screen.VideoPlayer
    val channel = videoPlayerScreen.channel ?: return
    val currentMediaId = channel.id
    // Episode ids have the form "<seriesPrefix>_ep_<episodeId>"
    if (!currentMediaId.contains("_ep_")) return
    val parentMedia = homeViewModel.getOrFetchMediaDetail(channel) ?: return
    val currentEpisodeId = currentMediaId.substringAfter("_ep_")
    val allEpisodes = parentMedia.seasons?.flatMap { it.episodes } ?: emptyList()
    // An episode matches if its id, its episodeNumber or "season_episode" equals the id suffix;
    // for example, the suffix "2_5" matches season 2, episode 5. The first match in flattened
    // season order wins.
    val currentIndex = allEpisodes.indexOfFirst { 
        it.id == currentEpisodeId || it.episodeNumber == currentEpisodeId || "${it.seasonNumber}_${it.episodeNumber}" == currentEpisodeId 
    }
    // Stops when there is no match or the current item is the last episode, so nothing plays after
    // the final episode.
    if (currentIndex != -1 && currentIndex < allEpisodes.size - 1) {
        val nextEp = allEpisodes[currentIndex + 1]
        val seriesPrefix = currentMediaId.substringBefore("_ep_")
        // Keeps only the series part of a "Series - Episode" name, so episode titles don't pile up
        // across repeated next-episode calls.
        val seriesName = channel.name.substringBefore(" - ")
        val nextMediaId = "${seriesPrefix}_ep_${nextEp.id}"
        val nextVideoTitle = "$seriesName - ${nextEp.title}"
        // Uses the current logo when the still path is null or blank.
        val nextPosterUrl = nextEp.stillPath?.takeIf { it.isNotBlank() } ?: channel.logoUrl
        val nextMedia = channel.copy(id = nextMediaId, name = nextVideoTitle, logoUrl = nextPosterUrl, streamUrl = nextEp.streamUrl)
        val nextEpStreamUrl = nextEp.streamUrl
        // Without a stream URL, the next episode is neither saved nor opened.
        if (!nextEpStreamUrl.isNullOrEmpty()) {
            homeViewModel.saveNextEpisode(nextMedia)
            // The next episode starts at position 0, and a missing origin screen falls back to
            // Home.
            navigateToPlayer(
                nextEpStreamUrl,
                nextMedia,
                0L,
                videoPlayerScreen.fromScreen ?: Screen.Home
            )
        }
    }
}

suspend fun openVideoPlayer(
    homeViewModel: HomeViewModel,
    url: String,
    media: ChannelModel?,
    position: Long,
    from: Screen,
    minimizedVideoUrl: MutableState<String?>,
    minimizedChannel: MutableState<ChannelModel?>,
    currentScreen: MutableState<Screen>
) {
    val streamUrl = homeViewModel.refreshStreamUrl(url)
    // Clears the minimized state before the full player screen is set, so no minimized item
    // remains alongside it.
    setMinimizedVideoUrl(minimizedVideoUrl, null)
    setMinimizedChannel(minimizedChannel, null)
    var hasNext = false
    var nextTitle: String? = null
    // Uses the same match as playNextEpisode, but only to fill hasNextEpisode and
    // nextEpisodeTitle. If the fetch fails, hasNext stays false.
    if (media != null && media.id.contains("_ep_")) {
        val parent = homeViewModel.getOrFetchMediaDetail(media)
        if (parent != null) {
            val currentEpId = media.id.substringAfter("_ep_")
            val allEps = parent.seasons?.flatMap { it.episodes } ?: emptyList()
            val idx = allEps.indexOfFirst { 
                it.id == currentEpId || it.episodeNumber == currentEpId || "${it.seasonNumber}_${it.episodeNumber}" == currentEpId 
            }
            if (idx != -1 && idx < allEps.size - 1) {
                hasNext = true
                nextTitle = allEps[idx + 1].title
            }
        }
    }
    val videoScreen = Screen.VideoPlayer(
        url = streamUrl,
        channel = media,
        startPosition = position,
        hasNextEpisode = hasNext,
        nextEpisodeTitle = nextTitle,
        fromScreen = from
    )
    // This runs last, so the screen it sets already holds the refreshed URL and the next-episode
    // information.
    setCurrentScreen(currentScreen, videoScreen)
}
