/*
 * Shows the detail page of one movie or series on a TV and sends play, episode, My List and back
 * actions out through the callbacks. It merges the loaded MediaDetailModel, which may still be
 * null, with the ChannelModel the screen was opened with; detail values win and channel values
 * fill the gaps. The saved watch progress names an episode, and that episode decides the Resume
 * label, the season selected at first and the card marked as watched. The selected season is local
 * state that the season tabs write and the episode row reads. SeasonTab and EpisodeCard are the
 * focusable pieces those rows draw.
 */
package com.brisarix.player.presentation.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.brisarix.player.R
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.EpisodeModel
import com.brisarix.player.data.models.MediaDetailModel
import com.brisarix.player.data.models.SeasonModel
import com.brisarix.player.data.models.WatchProgressModel
import com.brisarix.player.data.models.sanitizeMediaId
import com.brisarix.player.presentation.components.TvActionButton
import com.brisarix.player.ui.theme.NetflixColors
import com.brisarix.player.utils.tvFocusable

/**
 * TV detail of a movie or series: backdrop and info, Play/Resume and My List, then for a series
 * the season tabs and the episode cards of the selected season.
 */
@Composable
fun TvMediaDetailScreen(
    movie: ChannelModel,
    mediaDetail: MediaDetailModel?,
    onPlayMovie: (String?, EpisodeModel?) -> Unit,
    onPlayEpisode: (EpisodeModel) -> Unit,
    onToggleMyList: () -> Unit,
    isInList: Boolean,
    watchProgress: WatchProgressModel?,
    onBack: () -> Unit
) {
    // The system back action goes straight to onBack, so the caller decides what leaving this
    // screen means.
    BackHandler(onBack = onBack)
    // The list is empty while the detail is still null or has no seasons, so every season-based
    // step below has nothing to show until it loads.
    val seasons = mediaDetail?.seasons.orEmpty()
    // An item whose type is not "series" still counts as a series once its detail brings seasons.
    // A type of "Series" also matches, because the check ignores case.
    val isSeries = movie.type.equals("series", ignoreCase = true) || seasons.isNotEmpty()
    // Progress saved under "<series>_ep_<episode>" marks that episode; it is matched by sanitized
    // id or by episode number, as the cards match it.
    val currentEpisodeId = watchProgress?.channel?.id?.takeIf { it.contains("_ep_") }
        ?.substringAfter("_ep_")?.let { sanitizeMediaId(it) }
    // Searches all seasons in their list order and keeps the first episode that matches either
    // way. With progress id "x_ep_7", an episode whose sanitized id or whose episodeNumber equals
    // the sanitized "7" is taken.
    val resumeEpisode = seasons.flatMap { it.episodes }
        .find { sanitizeMediaId(it.id) == currentEpisodeId || it.episodeNumber == currentEpisodeId }
    // The remember is keyed on mediaDetail, so the choice starts over when the detail arrives or
    // changes. It starts on the season that holds the resume episode, or else on the first season.
    // A later change to watchProgress alone does not move it.
    var selectedSeason by remember(mediaDetail) {
        mutableStateOf(seasons.find { resumeEpisode in it.episodes } ?: seasons.firstOrNull())
    }
    // The requester is remembered so that the Play button and the LaunchedEffect below share the
    // same object across recompositions.
    val playRequester = remember { FocusRequester() }

    // Children draw in order: the dimmed backdrop, then the gradient, then the scrolling content
    // on top.
    Box(modifier = Modifier.fillMaxSize().background(NetflixColors.background)) {
        // A blank backdropUrl in the detail is treated as missing, so it falls back to the
        // channel's first backdrop path and then to its logo. At alpha 0.35 the image stays a dim
        // background.
        AsyncImage(
            model = mediaDetail?.backdropUrl?.ifBlank { null } ?: movie.backdropPath?.firstOrNull() ?: movie.logoUrl,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            alpha = 0.35f,
            modifier = Modifier.fillMaxSize()
        )
        // The gradient runs from the background colour on the left to transparent on the right,
        // which darkens the side where the text column sits.
        Box(
            modifier = Modifier.fillMaxSize()
                .background(Brush.horizontalGradient(listOf(NetflixColors.background, Color.Transparent)))
        )
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 48.dp, vertical = 32.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            item {
                // The info column takes 60% of the width, which leaves the right part of the
                // backdrop uncovered.
                Column(modifier = Modifier.fillMaxWidth(0.6f)) {
                    Text(mediaDetail?.name ?: movie.name, color = Color.White, fontSize = 34.sp, fontWeight = FontWeight.Bold)
                    // Each fact takes the detail value when it is non-null, even if blank. Nulls
                    // are dropped here and blanks below. With year blank, rating "8.1", duration
                    // null and genre "Drama", the line reads "8.1  •  Drama".
                    val facts = listOfNotNull(
                        mediaDetail?.year ?: movie.year, mediaDetail?.rating ?: movie.rating,
                        mediaDetail?.duration ?: movie.duration, mediaDetail?.genre ?: movie.genre
                    )
                    Text(facts.filter { it.isNotBlank() }.joinToString("  •  "), color = NetflixColors.textSecondary, fontSize = 14.sp)
                    // A null or blank plot shows the no_description string instead. Longer plots
                    // are cut to four lines with an ellipsis.
                    Text(
                        (mediaDetail?.plot ?: movie.plot)?.takeIf { it.isNotBlank() } ?: stringResource(R.string.no_description),
                        color = Color.White.copy(alpha = 0.9f),
                        fontSize = 14.sp,
                        maxLines = 4,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(top = 12.dp)
                    )
                }
            }
            item {
                // A series plays the episode of its progress, else the first of the selected season.
                val episode = if (isSeries) resumeEpisode ?: selectedSeason?.episodes?.firstOrNull() else null
                // For a series the label says Resume only when a progress episode was found in the
                // seasons. For a movie it says Resume when any saved position is above zero.
                val resume = if (isSeries) resumeEpisode != null else (watchProgress?.position ?: 0L) > 0L
                // Play takes the focus once its row is composed.
                LaunchedEffect(Unit) { playRequester.requestFocus() }
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    // A movie plays with both arguments null. A series passes the chosen episode's
                    // stream URL and the episode itself. When no episode is available yet, for
                    // example while seasons are empty, the click does nothing.
                    TvActionButton(
                        text = stringResource(if (resume) R.string.resume else R.string.play),
                        onClick = { if (!isSeries) onPlayMovie(null, null) else episode?.let { onPlayMovie(it.streamUrl, it) } },
                        requester = playRequester,
                        modifier = Modifier.width(220.dp)
                    )
                    // The button text is the same add_to_list string in both states; only the
                    // prefix changes, "✓ " when the item is in the list and "+ " when it is not.
                    TvActionButton(
                        text = (if (isInList) "✓ " else "+ ") + stringResource(R.string.add_to_list),
                        onClick = onToggleMyList,
                        isPrimary = false,
                        modifier = Modifier.width(220.dp)
                    )
                }
            }
            // Shows a spinner only while a series has no detail yet. A movie never shows it,
            // because its fields come from the channel.
            if (isSeries && mediaDetail == null) {
                item { CircularProgressIndicator(color = NetflixColors.gold) }
            }
            // The season tabs and the episode row both need seasons, so a series without loaded
            // seasons shows neither.
            if (seasons.isNotEmpty()) {
                item {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Each tab's key comes from its season number, and Compose requires keys
                        // to be unique within one lazy row. The selection lambda writes
                        // selectedSeason, which recomposes the episode row below with the new
                        // season.
                        items(
                            seasons.size,
                            key = SeriesSeasonKey({ it.number }, seasons),
                            contentType = SeriesSeasonContentType(NullSeasonContentType, seasons)
                        ) { SeriesSeasonItem(seasons, selectedSeason, { selectedSeason = it })(this, it) }
                    }
                }
                item {
                    // This is empty when no season is selected, which gives an empty row and not
                    // an error.
                    val episodes = selectedSeason?.episodes.orEmpty()
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        // Episode keys come from episode ids. currentEpisodeId is passed on so the
                        // item can mark the episode of the saved progress.
                        items(
                            episodes.size,
                            key = SeriesEpisodeKey({ it.id }, episodes),
                            contentType = SeriesEpisodeContentType(NullEpisodeContentType, episodes)
                        ) { SeriesEpisodeItem(episodes, currentEpisodeId, selectedSeason, onPlayEpisode)(this, it) }
                    }
                }
            }
        }
    }
}

/**
 * A season tab whose colours follow isSelected: gold with black text when selected, surface with
 * white text otherwise. Clicks go to onClick unchanged.
 */
@Composable
internal fun SeasonTab(season: SeasonModel, isSelected: Boolean, onClick: () -> Unit) {
    // tvFocusable comes before clip and background, so its effect is applied to the unclipped box.
    Box(
        modifier = Modifier
            .tvFocusable(isSelected = isSelected)
            .clip(RoundedCornerShape(8.dp))
            .background(if (isSelected) NetflixColors.gold else NetflixColors.surface)
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 10.dp)
    ) {
        Text(season.name, color = if (isSelected) Color.Black else Color.White, fontWeight = FontWeight.Bold)
    }
}

/** An episode: its still, "Season n · Episode m", the title; the episode of the progress is marked. */
@Composable
internal fun EpisodeCard(episode: EpisodeModel, seasonNumber: Int?, isWatched: Boolean, onClick: () -> Unit) {
    // isWatched sets both the focusable's selected flag and the lighter surface, so the progress
    // episode stands out even without focus.
    Column(
        modifier = Modifier
            .width(240.dp)
            .tvFocusable(isSelected = isWatched)
            .clip(RoundedCornerShape(8.dp))
            .background(if (isWatched) NetflixColors.surfaceLight else NetflixColors.surface)
            .clickable(onClick = onClick)
            .padding(8.dp)
    ) {
        // The still area keeps a 16:9 frame in the background colour, so a missing or loading
        // image still takes the same space.
        Box(
            modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(RoundedCornerShape(6.dp))
                .background(NetflixColors.background)
        ) {
            AsyncImage(
                model = episode.stillPath,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
            // The watched badge is drawn over the image in the top end corner, inside the same
            // box.
            if (isWatched) {
                Text(
                    stringResource(R.string.watched),
                    color = Color.Black,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.align(Alignment.TopEnd).padding(6.dp)
                        .background(NetflixColors.gold, RoundedCornerShape(4.dp)).padding(horizontal = 6.dp, vertical = 2.dp)
                )
            }
        }
        // The episode number is formatted into the episode_label string resource.
        val label = stringResource(R.string.episode_label, episode.episodeNumber)
        // When seasonNumber is null, only the episode label is shown, with no season prefix or
        // separator.
        Text(
            seasonNumber?.let { stringResource(R.string.season_label, it) + " · " + label } ?: label,
            color = NetflixColors.gold,
            fontSize = 12.sp,
            modifier = Modifier.padding(top = 6.dp)
        )
        // Long titles are kept to one line and end in an ellipsis, so every card keeps the same
        // height.
        Text(episode.title, color = Color.White, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
