/*
 * Lays out the live tab in three columns, wiring view-model state and focus requesters together.
 * Moving focus onto a channel selects it in the view model and fetches its guide; the right
 * column's preview and guide list read that selection. Separate focus requesters let the remote
 * move between the category sidebar, the channel column and the guide. The preview owns an
 * `ExoPlayer` that follows the screen's lifecycle.
 */
package com.brisarix.player.presentation.screens

import android.view.View
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.brisarix.player.R
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.EpgProgramModel
import com.brisarix.player.presentation.components.TvScreenTopBar
import com.brisarix.player.presentation.components.TvSidebarPanel
import com.brisarix.player.presentation.viewmodels.HomeUiState
import com.brisarix.player.presentation.viewmodels.HomeViewModel
import com.brisarix.player.ui.theme.NetflixColors

/**
 * The TV Live tab: categories with a channel search on the left, the channels of the selected
 * category, then a preview of the focused channel over its programme guide. A click plays the
 * channel; a finished programme of an archive channel plays from the provider's timeshift archive.
 */
@Composable
fun TvLiveTvScreen(viewModel: HomeViewModel, onChannelSelected: (ChannelModel, Long) -> Unit) {
    // These flows come from the view model. `filteredLive` holds the channels already narrowed by
    // the selected category and the search query.
    val uiState by viewModel.uiState.collectAsState()
    val channels by viewModel.filteredLive.collectAsState()
    // Kept as `State` objects, so callbacks and child composables can read their current value.
    val selectedCategory = viewModel.selectedLiveCategory.collectAsState()
    val selectedChannel = viewModel.selectedLiveChannel.collectAsState()
    val myList = viewModel.myList.collectAsState()
    val fullEpgMap = viewModel.fullEpgMap.collectAsState()
    val epg by viewModel.epgList.collectAsState()
    val liveQuery by viewModel.liveSearchQuery.collectAsState()
    val allText = stringResource(R.string.all)
    val favoritesText = stringResource(R.string.favorites)
    // Puts All and Favorites first, then the provider's categories. `distinct` drops a provider
    // category that repeats either label, so ["News", "All"] gives [All, Favorites, News].
    val categories = (listOf(allText, favoritesText) +
        (uiState as? HomeUiState.Success)?.liveCategories.orEmpty()).distinct()
    // Switches the sidebar between the search field and the normal category panel.
    val isSearchMode = remember { mutableStateOf(false) }
    val searchFocus = remember { FocusRequester() }
    val categoryFocusRequester = remember { FocusRequester() }
    val channelFocusRequester = remember { FocusRequester() }
    // One requester per channel id, remembered for the screen's lifetime and passed to the row
    // builder below.
    val channelFocusRequesters = remember { mutableMapOf<String, FocusRequester>() }
    // The channel that last took focus, which can differ from the selected channel. Both are
    // passed to the rows.
    var focusedChannel by remember { mutableStateOf<ChannelModel?>(null) }
    val focusManager = LocalFocusManager.current

    // The channel rows show each channel's programme on air from the full guide.
    LaunchedEffect(Unit) { if (viewModel.fullEpgMap.value.isEmpty()) viewModel.fetchAllEpg() }
    // While search mode is on, Back leaves search mode; when it is off, this handler is disabled
    // and Back reaches the home screen.
    BackHandler(enabled = isSearchMode.value) { isSearchMode.value = false }

    // Moves focus to the channel column only when it has channels to land on.
    val toChannels = { if (channels.isNotEmpty()) channelFocusRequester.requestFocus() }
    // Always records the focused channel. Selection and the guide fetch happen only when the id
    // differs, so refocusing the selected channel does not fetch its guide again.
    val onChannelFocus: (ChannelModel) -> Unit = { ch ->
        focusedChannel = ch
        if (ch.id != selectedChannel.value?.id) {
            viewModel.setSelectedLiveChannel(ch)
            viewModel.fetchEpg(ch)
        }
    }
    // Minutes come from second timestamps, so 20:00 to 21:30 gives 5400 / 60 = 90. A null URL does
    // nothing; otherwise a copy of the channel with that URL plays from 0.
    val onPlayCatchup: (ChannelModel, EpgProgramModel) -> Unit = { ch, program ->
        val minutes = ((program.stopTimestamp - program.startTimestamp) / 60).toInt()
        viewModel.getCatchupUrl(ch.id, program.startTimestamp, minutes)?.let { onChannelSelected(ch.copy(streamUrl = it), 0L) }
    }

    // The 240dp sidebar is followed by two columns that split the remaining width evenly.
    Row(Modifier.fillMaxSize().background(NetflixColors.background)) {
        TvSidebarPanel(Modifier.width(240.dp)) {
            // Search mode shows the title, the search field and the category list.
            if (isSearchMode.value) {
                TvScreenTopBar(title = stringResource(R.string.live_tv))
                OutlinedTextField(
                    value = liveQuery,
                    onValueChange = viewModel::setLiveSearchQuery,
                    placeholder = { Text(stringResource(R.string.search_channels_placeholder)) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions { isSearchMode.value = false },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedBorderColor = NetflixColors.gold,
                        cursorColor = NetflixColors.gold
                    ),
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp).focusRequester(searchFocus)
                )
                // Wrapped in `runCatching`, so a focus request that throws is ignored and does not
                // crash the screen.
                LaunchedEffect(Unit) { runCatching { searchFocus.requestFocus() } }
                // Receives `toChannels`, so focus can move from a category into the channel
                // column.
                TvCategoryList(categories, selectedCategory.value, viewModel::setSelectedLiveCategory, toChannels, categoryFocusRequester)
            } else {
                // The normal sidebar gets the same state and requesters, plus `isSearchMode`.
                with(
                    TvLiveTvSidebarPanel(
                        viewModel, searchFocus, viewModel.liveCategoryState, isSearchMode, categories, favoritesText,
                        categoryFocusRequester, selectedCategory, channels, channelFocusRequester
                    )
                ) { Content() }
            }
        }
        // The scroll state is owned by the view model. The requester on the column is where
        // `toChannels` sends focus.
        LazyColumn(
            state = viewModel.liveListState,
            contentPadding = PaddingValues(vertical = 12.dp),
            modifier = Modifier.weight(1f).fillMaxHeight().focusRequester(channelFocusRequester)
        ) {
            // Keys are channel ids; the key helper takes `Any`, hence the cast.
            val key = TvChannelListKey({ (it as ChannelModel).id }, channels)
            // The row builder gets four callbacks. Left moves to the category list, with a failed
            // request ignored, and right moves focus toward the preview and guide. Focusing a row
            // runs `onChannelFocus`, and a click plays the channel from 0.
            val row = TvChannelListItemContent(
                channels, selectedChannel.value, focusedChannel, myList, channelFocusRequesters, fullEpgMap,
                { runCatching { categoryFocusRequester.requestFocus() } },
                { focusManager.moveFocus(FocusDirection.Right) },
                onChannelFocus,
                { onChannelSelected(it, 0L) },
                viewModel
            )
            // Keys are channel ids, so ids must be unique within the list, as lazy keys must be.
            items(
                channels.size,
                key = { key(it)!! },
                contentType = TvChannelListContentType(TvChannelListNoContentType, channels)
            ) { row.invoke(this, it) }
        }
        // The preview follows the selected channel rather than the focused one, and the guide
        // below it belongs to that same channel.
        Column(Modifier.weight(1f).fillMaxHeight().padding(12.dp)) {
            TvLivePreview(selectedChannel.value)
            // The message shows above the list, which has no items while the guide is empty.
            if (epg.isEmpty()) {
                Text(stringResource(R.string.epg_not_available), color = NetflixColors.textSecondary, modifier = Modifier.padding(top = 12.dp))
            }
            // Programmes are keyed by start timestamp. Each row gets `onPlayCatchup` and the
            // selected channel.
            LazyColumn(contentPadding = PaddingValues(top = 12.dp)) {
                val content = TvEpgItemContent(epg, onPlayCatchup, selectedChannel)
                items(
                    epg.size,
                    key = TvEpgItemKey({ (it as EpgProgramModel).startTimestamp }, epg),
                    contentType = TvEpgContentType(TvEpgNoContentType, epg)
                ) { with(content) { Content(it) } }
            }
        }
    }
}

/** A preview of [channel] (R.layout.layout_player_view), paused with the screen and released when it leaves. */
@Composable
private fun TvLivePreview(channel: ChannelModel?) {
    // The context is used once to build the player.
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // The player is built once and kept across recompositions. `playWhenReady` makes it start as
    // soon as a prepared item is ready.
    val exoPlayer = remember { ExoPlayer.Builder(context).build().apply { playWhenReady = true } }
    // Runs again only when the stream URL changes. A null URL leaves the current item playing.
    LaunchedEffect(channel?.streamUrl) {
        val url = channel?.streamUrl ?: return@LaunchedEffect
        exoPlayer.setMediaItem(MediaItem.fromUri(url))
        exoPlayer.prepare()
    }
    // Keyed by the lifecycle owner and the player: the player pauses on `ON_PAUSE` and resumes on
    // `ON_RESUME`. The disposal result comes from `TvExoPlayerDisposable`, which receives the
    // owner, the observer and the player.
    DisposableEffect(lifecycleOwner, exoPlayer) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) exoPlayer.pause()
            if (event == Lifecycle.Event.ON_RESUME) exoPlayer.play()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        TvExoPlayerDisposable(lifecycleOwner, observer, exoPlayer)
    }
    // The factory runs once. It inflates the layout, finds the player view, attaches the shared
    // player and hides the controls; later channel changes reach the view only through the player.
    AndroidView(
        factory = { ctx ->
            View.inflate(ctx, R.layout.layout_player_view, null).findViewById<PlayerView>(R.id.player_view)!!.apply {
                player = exoPlayer
                useController = false
            }
        },
        modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(RoundedCornerShape(12.dp)).background(Color.Black)
    )
}
