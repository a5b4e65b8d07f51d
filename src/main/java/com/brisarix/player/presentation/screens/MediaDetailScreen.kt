/*
 * Renders the detail page for one catalog entry and picks a movie layout or a series layout from
 * the channel's type, category, genre and whether loaded detail has seasons. Both layouts fade a
 * backdrop in over 700 ms after first composition and stack a header, an action block and optional
 * rows in a LazyColumn. The shared DetailActions block takes each field from the loaded detail
 * first and the channel second, so the page can render while detail is still null. In series mode
 * the watch-progress id is matched against episodes twice, with the same rule: once to pick the
 * season shown first, and once to choose which episode Play starts and whether its label reads
 * Resume.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PlayCircleOutline
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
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
import com.brisarix.player.presentation.components.PlayButtonContent
import com.brisarix.player.ui.theme.NetflixColors

@Composable
fun MediaDetailScreen(
    channel: ChannelModel,
    detail: MediaDetailModel?,
    onBackClick: () -> Unit,
    onPlayClick: (streamUrl: String?, episode: EpisodeModel?) -> Unit,
    onEpisodeClick: (EpisodeModel) -> Unit = {},
    onMyListClick: () -> Unit = {},
    isInMyList: Boolean = false,
    watchProgress: WatchProgressModel? = null,
    relatedContent: List<ChannelModel> = emptyList(),
    modifier: Modifier = Modifier
) {
    // Content counts as a movie only when every series signal is absent: type is not "series" (any
    // case), detail is not loaded or has no seasons, and neither categoryId nor genre contains
    // "series" or the Arabic term. A null categoryId or genre counts as absent, because `!= true`
    // treats null as not true. For example, genre "Drama Series" gives the series layout. Because
    // of the detail check, an entry with no markers shows the movie layout while detail is null
    // and switches once detail arrives with seasons.
    val isMovie = !channel.type.equals("series", ignoreCase = true) && 
            (detail == null || detail.seasons.isNullOrEmpty()) &&
            channel.categoryId?.contains("series", ignoreCase = true) != true &&
            channel.categoryId?.contains("مسلسلات", ignoreCase = true) != true &&
            channel.genre?.contains("series", ignoreCase = true) != true &&
            channel.genre?.contains("مسلسلات", ignoreCase = true) != true
    
    if (isMovie) {
        // The movie layout has no episode to resolve, so its Play button calls the screen's
        // onPlayClick with both arguments null.
        MovieDetailContent(
            channel = channel,
            detail = detail,
            onBackClick = onBackClick,
            onPlayClick = { onPlayClick(null, null) },
            onMyListClick = onMyListClick,
            isInMyList = isInMyList,
            relatedContent = relatedContent,
            modifier = modifier

        )
    } else {
        SeriesDetailContent(
            channel = channel,
            detail = detail,
            onBackClick = onBackClick,
            onPlayClick = onPlayClick,
            onEpisodeClick = onEpisodeClick,
            onMyListClick = onMyListClick,
            isInMyList = isInMyList,
            watchProgress = watchProgress,
            relatedContent = relatedContent,
            modifier = modifier
        )
    }
}

@Composable
fun MovieDetailContent(
    channel: ChannelModel,
    detail: MediaDetailModel?,
    onBackClick: () -> Unit,
    onPlayClick: () -> Unit,
    onMyListClick: () -> Unit,
    isInMyList: Boolean,
    relatedContent: List<ChannelModel>,
    modifier: Modifier = Modifier
) {
    // The fade flag starts false and is flipped by an effect keyed on Unit, which runs once after
    // first composition. The backdrop alpha therefore animates from 0 to 1 instead of appearing at
    // full opacity.
    val isVisible = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { isVisible.value = true }

    // Passed on as the State object, so this function never reads the animating value itself.
    val backdropAlpha = animateFloatAsState(
        targetValue = if (isVisible.value) 1f else 0f,
        animationSpec = tween(700), label = "backdrop"
    )

    Box(modifier = modifier
        .fillMaxSize()
        .background(NetflixColors.background)
        .statusBarsPadding()
    ) {
        // The 100 dp bottom padding lets the last row scroll well clear of the screen's bottom
        // edge.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 100.dp)
        ) {
            // The header builder returns something that is invoked with this item's LazyItemScope.
            item { MovieDetailHeaderItem(detail, channel, onBackClick, backdropAlpha)(this) }
            item { MovieDetailActions(detail, channel, onPlayClick, onMyListClick, isInMyList) }
            // The related section is added only when there is something to show, so an empty list
            // leaves no blank item.
            if (relatedContent.isNotEmpty()) {
                item { MovieDetailRelatedItem(relatedContent)(this) }
            }
        }


    }
}

@Composable
fun SeriesDetailContent(
    channel: ChannelModel,
    detail: MediaDetailModel?,
    onBackClick: () -> Unit,
    onPlayClick: (streamUrl: String?, episode: EpisodeModel?) -> Unit,
    onEpisodeClick: (EpisodeModel) -> Unit,
    onMyListClick: () -> Unit,
    isInMyList: Boolean,
    watchProgress: WatchProgressModel?,
    relatedContent: List<ChannelModel>,
    modifier: Modifier = Modifier
) {
    val isVisible = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { isVisible.value = true }

    // The selection starts as null and is filled by the effect below. Until then the list falls
    // back to the first season.
    val selectedSeason = remember { mutableStateOf<SeasonModel?>(null) }
    // Select the season holding the episode from the watch progress, otherwise the first season
    LaunchedEffect(detail, watchProgress) {
        // The effect reruns whenever detail or watchProgress changes. When seasons are null or
        // empty, the selection is left as it was.
        val seasons = detail?.seasons
        if (seasons != null && seasons.isNotEmpty()) {
            // The part of the progress id after "_ep_" is the episode key. For example, "abc_ep_7"
            // gives "7" before sanitizing. An id without "_ep_" is used whole, because
            // substringAfter returns the full string when the delimiter is missing.
            val progressEpisodeIdOrNum = watchProgress?.channel?.id?.substringAfter("_ep_")
            val clean = progressEpisodeIdOrNum?.let { sanitizeMediaId(it) }
            val targetSeason = if (clean != null) {
                // The first season, in list order, with an episode whose sanitized id or
                // episodeNumber equals the key wins.
                seasons.find { s ->
                    s.episodes.orEmpty().any { e -> sanitizeMediaId(e.id) == clean || e.episodeNumber == clean }
                }
            } else null
            // With no progress or no matching episode, the first season is selected.
            selectedSeason.value = targetSeason ?: seasons.first()
        }
    }

    val backdropAlpha = animateFloatAsState(
        targetValue = if (isVisible.value) 1f else 0f,
        animationSpec = tween(700), label = "backdrop"
    )

    Box(modifier = modifier
        .fillMaxSize()
        .background(NetflixColors.background)
        .statusBarsPadding()
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = 100.dp)
        ) {
            item { SeriesDetailBackdrop(detail, channel, onBackClick, backdropAlpha)(this) }
            item { SeriesDetailActions(detail, channel, onMyListClick, watchProgress, onPlayClick, isInMyList) }
            
            // Null detail means it is still loading, so a spinner takes the episodes' place.
            // Loaded detail without seasons shows no episode rows at all.
            if (detail == null) {
                item { EpisodesLoadingItem() }
            } else {
                val seasons = detail.seasons
                if (!seasons.isNullOrEmpty()) {
                    // The dropdown receives the MutableState itself rather than its current value.
                    item { with(SeasonDropdownItem(selectedSeason, seasons)) { Content() } }
                    // Reading the selection inside the list builder makes the episode rows follow
                    // it. The firstOrNull fallback covers the first frame, before the selection
                    // effect has run.
                    val activeSeason = selectedSeason.value ?: seasons.firstOrNull()
                    val eps = activeSeason?.episodes.orEmpty()
                    // One lazy row per episode of the active season, each built from the episode
                    // list and its index.
                    items(eps.size) { index -> with(EpisodeItemContent(eps, onEpisodeClick)) { invoke(index) } }
                }
            }
            
            item { DetailBottomSpacer() }
        }


    }
}

@Composable
fun DetailRowItem(label: String, value: String) {
    // The label is gray with a ": " suffix and the value follows it, so "Cast" and "A, B" render
    // as "Cast: A, B".
    Row(verticalAlignment = Alignment.Top) {
        Text(
            text = "$label: ",
            style = MaterialTheme.typography.bodyMedium,
            color = Color.Gray,
            fontWeight = FontWeight.SemiBold
        )
        Text(
            text = value,
            style = MaterialTheme.typography.bodyMedium,
            color = Color.White.copy(alpha = 0.9f)
        )
    }
}

/**
 * Both the whole row and the trailing icon button call the same onClick. The thumbnail shows the
 * still image with a dimmed play overlay when one exists, otherwise a plain play icon, plus a
 * runtime badge when duration is known.
 */
@Composable
internal fun EpisodeRowItem(episode: EpisodeModel, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Big Thumbnail
        Box(
            modifier = Modifier
                .width(130.dp)
                .height(74.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(NetflixColors.surface),
            contentAlignment = Alignment.Center
        ) {
            if (episode.stillPath != null) {
                // Coil is asked for a 320 by 180 pixel image, a 16:9 size close to the 130 by 74
                // dp frame, and Crop fills any remainder.
                AsyncImage(
                    model = coil.request.ImageRequest.Builder(androidx.compose.ui.platform.LocalContext.current)
                        .data(episode.stillPath)
                        .crossfade(true)
                        .size(320, 180)
                        .build(),
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize()
                )
                // Play Icon Overlay
                Box(
                    modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.3f)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Default.PlayCircleOutline, null, tint = Color.White.copy(alpha = 0.9f), modifier = Modifier.size(32.dp))
                }
            } else {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Default.PlayArrow, null, tint = Color.White, modifier = Modifier.size(24.dp))
                }
            }
            
            // Runtime Badge
            if (episode.duration != null) {
                // The badge is aligned to the thumbnail's bottom-end corner and shows minutes with
                // an "m" suffix, so a duration of 42 reads "42m".
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(4.dp)
                        .background(Color.Black.copy(alpha = 0.7f), RoundedCornerShape(2.dp))
                        .padding(horizontal = 4.dp, vertical = 1.dp)
                ) {
                    Text(
                        text = "${episode.duration}m",
                        style = MaterialTheme.typography.labelSmall,
                        color = Color.White,
                        fontSize = 10.sp
                    )
                }
            }
        }
        
        Spacer(Modifier.width(16.dp))
        
        Column(modifier = Modifier.weight(1f)) {
            // The title is numbered in the list style, so episode 3 titled "Pilot" reads "3.
            // Pilot", and it is cut to two lines.
            Text(
                text = "${episode.episodeNumber}. ${episode.title}",
                style = MaterialTheme.typography.titleMedium,
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            
            Spacer(Modifier.height(4.dp))
            
            // A null plot falls back to the localized no-description text.
            Text(
                text = episode.plot ?: stringResource(R.string.no_description),
                style = MaterialTheme.typography.bodySmall,
                color = NetflixColors.textMuted,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                lineHeight = 16.sp
            )
        }
        
        // This button gives a second tap target with the same action as the row.
        IconButton(onClick = onClick) {
            EpisodePlayIcon()
        }
    }
}

@Composable
internal fun RelatedCard(channel: ChannelModel) {
    // The card is 110 dp wide, and the 2:3 aspect ratio makes it 165 dp tall.
    Box(
        modifier = Modifier
            .width(110.dp)
            .aspectRatio(2f / 3f)
            .clip(RoundedCornerShape(4.dp))
            .background(NetflixColors.surface)
    ) {
                // The 300 by 450 pixel request keeps the card's 2:3 ratio, so Crop trims little.
                AsyncImage(
                    model = coil.request.ImageRequest.Builder(androidx.compose.ui.platform.LocalContext.current)
                        .data(channel.logoUrl)
                        .crossfade(true)
                        .size(300, 450)
                        .build(),
                    contentDescription = null,                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize()
                )
    }
}

@Composable
private fun MovieDetailActions(
    detail: MediaDetailModel?,
    channel: ChannelModel,
    onPlayClick: () -> Unit,
    onMyListClick: () -> Unit,
    isInMyList: Boolean
) {
    // The movie variant plugs the shared action block with its own genre label and play-button
    // content. Play forwards straight to the caller.
    DetailActions(detail, channel, onPlayClick, onMyListClick, isInMyList, { GenreLabel(it)() }) { PlayButtonContent() }
}

@Composable
private fun SeriesDetailActions(
    detail: MediaDetailModel?,
    channel: ChannelModel,
    onMyListClick: () -> Unit,
    watchProgress: WatchProgressModel?,
    onPlayClick: (streamUrl: String?, episode: EpisodeModel?) -> Unit,
    isInMyList: Boolean
) {
    // The episode of the watch progress is matched as the season selection matches it; without
    // one, Play starts the first episode of the first season.
    val clean = watchProgress?.channel?.id?.substringAfter("_ep_")?.let { sanitizeMediaId(it) }
    // Episodes from all seasons are flattened in season order, so a key that matches in several
    // seasons resolves to the earliest one.
    val episodes = detail?.seasons.orEmpty().flatMap { it.episodes.orEmpty() }
    val resumeEpisode = episodes.find { sanitizeMediaId(it.id) == clean || it.episodeNumber == clean }
    val episode = resumeEpisode ?: episodes.firstOrNull()
    // When no season has any episode, episode is null and the Play click does nothing.
    DetailActions(detail, channel, { episode?.let { onPlayClick(it.streamUrl, it) } }, onMyListClick, isInMyList, { SeriesDetailGenreText(it)() }) {
        Icon(Icons.Default.PlayArrow, contentDescription = null, tint = Color.Black)
        // The label reads Resume only when the progress matched an actual episode. Falling back to
        // the first episode still reads Play.
        Text(
            stringResource(if (resumeEpisode != null) R.string.resume else R.string.play),
            color = Color.Black,
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.titleMedium
        )
    }
}

/** Title, year/rating/duration, genre, Play and My List, plot, director and cast. */
@Composable
private fun DetailActions(
    detail: MediaDetailModel?,
    channel: ChannelModel,
    onPlayClick: () -> Unit,
    onMyListClick: () -> Unit,
    isInMyList: Boolean,
    genreLabel: @Composable (String) -> Unit,
    playContent: @Composable RowScope.() -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp)) {
        Text(
            text = detail?.name ?: channel.name,
            style = MaterialTheme.typography.headlineMedium,
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Each fact prefers the detail value over the channel value on its own. A non-null but
            // blank detail value still wins and is then dropped by the blank filter below.
            val facts = listOfNotNull(detail?.year ?: channel.year, detail?.rating ?: channel.rating, detail?.duration ?: channel.duration)
            // Nulls and blanks are removed before joining. For example, year "2021", rating "" and
            // duration "2h" give "2021  •  2h".
            Text(facts.filter { it.isNotBlank() }.joinToString("  •  "), color = NetflixColors.textSecondary)
            (detail?.genre ?: channel.genre)?.takeIf { it.isNotBlank() }?.let { genreLabel(it) }
        }
        Spacer(Modifier.height(16.dp))
        Button(
            onClick = onPlayClick,
            modifier = Modifier.fillMaxWidth().height(48.dp),
            shape = RoundedCornerShape(4.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color.White)
        ) { playContent() }
        Spacer(Modifier.height(8.dp))
        // Membership only changes the styling: the gold border, gold check and gold text mark an
        // item already in the list. The label text stays the same either way.
        OutlinedButton(
            onClick = onMyListClick,
            modifier = Modifier.fillMaxWidth().height(48.dp),
            shape = RoundedCornerShape(4.dp),
            border = BorderStroke(1.dp, if (isInMyList) NetflixColors.gold else Color.White.copy(alpha = 0.4f))
        ) {
            Icon(if (isInMyList) Icons.Default.Check else Icons.Default.Add, contentDescription = null, tint = if (isInMyList) NetflixColors.gold else Color.White)
            Spacer(Modifier.width(8.dp))
            Text(stringResource(R.string.add_to_list), color = if (isInMyList) NetflixColors.gold else Color.White)
        }
        Spacer(Modifier.height(16.dp))
        // Detail plot is used when non-null, even if blank. A blank result falls to the
        // no-description text, not to the channel plot.
        Text(
            text = (detail?.plot ?: channel.plot)?.takeIf { it.isNotBlank() } ?: stringResource(R.string.no_description),
            style = MaterialTheme.typography.bodyMedium,
            color = Color.White.copy(alpha = 0.9f)
        )
        // Director and cast rows appear only for non-blank values, each taken from detail first
        // and the channel second.
        Spacer(Modifier.height(12.dp))
        (detail?.director ?: channel.director)?.takeIf { it.isNotBlank() }?.let { DetailRowItem("Director", it) }
        (detail?.cast ?: channel.cast)?.takeIf { it.isNotBlank() }?.let { DetailRowItem("Cast", it) }
    }
}

@Composable
private fun EpisodesLoadingItem() {
    Box(modifier = Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
        // The spinner stands in for the whole episode section while detail is null.
        CircularProgressIndicator(color = NetflixColors.gold)
    }
}

@Composable
private fun DetailBottomSpacer() {
    // This spacer adds 32 dp under the last series row, on top of the list's 100 dp bottom content
    // padding.
    Spacer(Modifier.height(32.dp))
}

@Composable
private fun EpisodePlayIcon() {
    // Unlike the thumbnail icons, this icon carries the localized play text as its content
    // description.
    Icon(Icons.Default.PlayArrow, contentDescription = stringResource(R.string.play), tint = Color.White)
}
