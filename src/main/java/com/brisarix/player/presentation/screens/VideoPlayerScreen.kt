/*
 * Plays a stream URL full screen, or in a small window, with a media3 ExoPlayer, and can hand
 * playback to a Google Cast receiver. VideoPlayerScreen keeps playback and UI state in remembered
 * state holders. It passes those same holders to the player and cast listeners, so their callbacks
 * drive the layout. Every second it polls position and duration from the cast client when one is
 * set, else from the local player. Taps, buttons and the slider all seek through seekBy, and the
 * track and display-mode buttons open OptionsDialog, which changes the player's track parameters
 * or the surface's resize mode.
 */
package com.brisarix.player.presentation.screens

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.view.LayoutInflater
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.OpenInFull
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PictureInPictureAlt
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.brisarix.player.R
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.presentation.components.CastButton
import com.brisarix.player.ui.theme.NetflixColors
import com.brisarix.player.utils.DeviceService
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import kotlinx.coroutines.delay

/** The display modes of the display-mode dialog, in its order. */
private val displayModes = listOf(
    R.string.fit_screen to AspectRatioFrameLayout.RESIZE_MODE_FIT,
    R.string.fill_screen to AspectRatioFrameLayout.RESIZE_MODE_ZOOM,
    R.string.stretch_to_fill to AspectRatioFrameLayout.RESIZE_MODE_FILL,
    R.string.fixed_width to AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH,
    R.string.fixed_height to AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
)

/**
 * Each piece of state is created once per composition and shared by the listeners, the polling
 * effects and the layout below. The local player is rebuilt only when videoUrl changes, and it
 * starts at initialPosition.
 */
@Composable
fun VideoPlayerScreen(
    videoUrl: String,
    channel: ChannelModel?,
    title: String,
    initialPosition: Long,
    onBack: () -> Unit,
    onMinimize: () -> Unit,
    onSaveProgress: (Long, Long) -> Unit,
    onNextEpisode: () -> Unit,
    hasNextEpisode: Boolean,
    nextEpisodeTitle: String?
) {
    val context = LocalContext.current
    // Read once, because the device type does not change while the screen is shown; it decides
    // between auto-hiding and always-visible controls and between small and full-size icons.
    val isTv = remember { DeviceService.isTvDevice(context) }
    // Null when the context chain holds no Activity; every orientation change goes through a
    // null-safe call, so it is then skipped.
    val activity = remember { context.findActivity() }
    val isCasting = remember { mutableStateOf(false) }
    val isPlaying = remember { mutableStateOf(false) }
    val playbackState = remember { mutableStateOf(Player.STATE_IDLE) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val isAutoPlayCancelled = remember { mutableStateOf(false) }
    val showAutoPlayOverlay = remember { mutableStateOf(false) }
    // The number of seconds shown in the next-episode overlay; the countdown effect lowers it by
    // one each second until it reaches 0.
    val autoPlayCountdown = remember { mutableIntStateOf(5) }
    // Only handed to the player listener; nothing in this composable reads it.
    val decoderFallbackAttempts = remember { mutableIntStateOf(0) }
    val remoteMediaClient = remember { mutableStateOf<RemoteMediaClient?>(null) }
    val isLocked = remember { mutableStateOf(false) }
    val showControls = remember { mutableStateOf(true) }
    val showUnlockButton = remember { mutableStateOf(false) }
    // A string id, either minus_10s or plus_10s, or null when no seek label is shown.
    val seekLabel = remember { mutableStateOf<Int?>(null) }
    // A timestamp that is only used as a key, so each touch restarts the auto-hide delay.
    val lastTouch = remember { mutableStateOf(0L) }
    val position = remember { mutableStateOf(initialPosition) }
    // Starts as C.TIME_UNSET, which is negative, so the slider stays at 0 and the duration text
    // reads 00:00 until a real duration is polled.
    var duration by remember { mutableLongStateOf(C.TIME_UNSET) }
    var resizeMode by remember { mutableIntStateOf(AspectRatioFrameLayout.RESIZE_MODE_FIT) }
    // The string id of the open dialog: audio_track, subtitles or display_mode.
    var dialog by remember { mutableStateOf<Int?>(null) }
    // The listener gets the same state objects that the layout reads, so its updates to isPlaying,
    // playbackState, errorMessage and the auto-play flags recompose the screen directly.
    val exoPlayer = remember(videoUrl) {
        buildExoPlayer(context, videoUrl, initialPosition).apply {
            addListener(VideoPlayerListener(onSaveProgress, this, isCasting, isPlaying, channel, hasNextEpisode, playbackState,
                errorMessage, isAutoPlayCancelled, showAutoPlayOverlay, autoPlayCountdown, videoUrl, context, decoderFallbackAttempts))
        }
    }
    // The lambda is read when the resume event arrives, so local playback does not restart on
    // resume while a cast session is active.
    ExoPlayerLifecycle(exoPlayer) { !isCasting.value }
    // Without Google Play services the cast framework cannot start, and the player stays local.
    val castContext = remember { try { CastContext.getSharedInstance(context) } catch (e: Exception) { null } }
    // Keyed on the player too, so a new URL gets a cast listener bound to the new player. On
    // dispose the listener is removed, and the orientation lock set by the rotate button is
    // cleared, so it does not outlast this screen.
    DisposableEffect(castContext, exoPlayer) {
        val sessionManager = castContext?.sessionManager
        val castListener = CastListener(videoUrl, exoPlayer, channel, remoteMediaClient, isCasting, isPlaying, context, errorMessage, title, sessionManager)
        sessionManager?.addSessionManagerListener(castListener, CastSession::class.java)
        onDispose {
            sessionManager?.removeSessionManagerListener(castListener, CastSession::class.java)
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    // The position shown each second, and the progress saved every 10 s of playback.
    LaunchedEffect(exoPlayer) {
        // Because of the short-circuit &&, seconds only advances on ticks where playback is
        // running, so pauses do not count towards the 10 s saving interval.
        var seconds = 0
        while (true) {
            delay(1000)
            val client = remoteMediaClient.value
            // While casting, the receiver's position and duration replace the local player's, so
            // the time labels and slider follow the cast stream.
            position.value = client?.approximateStreamPosition ?: exoPlayer.currentPosition
            duration = client?.streamDuration ?: exoPlayer.duration
            if (isPlaying.value && ++seconds % 10 == 0) onSaveProgress(position.value, duration)
        }
    }
    // Keyed on the overlay flag. When the overlay closes early, the effect restarts with the flag
    // false, skips the loop and does nothing. With a countdown of 5, it waits five one-second
    // ticks and then starts the next episode, unless Cancel set isAutoPlayCancelled.
    LaunchedEffect(showAutoPlayOverlay.value) {
        while (showAutoPlayOverlay.value && autoPlayCountdown.intValue > 0) {
            delay(1000)
            autoPlayCountdown.intValue--
        }
        if (showAutoPlayOverlay.value && !isAutoPlayCancelled.value) {
            showAutoPlayOverlay.value = false
            onNextEpisode()
        }
    }
    // Each key change cancels and restarts the effect. A touch, a play/pause change or reopening
    // the controls therefore gives a fresh 4 s before they hide. On a TV they never auto-hide.
    LaunchedEffect(showControls.value, lastTouch.value, isPlaying.value) {
        if (showControls.value && isPlaying.value && !isTv) {
            delay(4000)
            showControls.value = false
        }
    }

    // Sets position from seekBy's target straight away, so the slider and time jump at once rather
    // than on the next one-second poll.
    val seek = { delta: Long ->
        lastTouch.value = System.currentTimeMillis()
        position.value = seekBy(exoPlayer, remoteMediaClient.value, delta)
    }
    // While casting, track switching is refused with a toast, because the dialogs only change the
    // local player's tracks.
    val openTracks = { titleId: Int ->
        if (isCasting.value) {
            Toast.makeText(context, R.string.chromecast_cant_switch_tracks, Toast.LENGTH_SHORT).show()
        } else {
            dialog = titleId
        }
    }

    // Children are stacked in order: the video, a full-screen tap layer, then the overlays.
    // Controls drawn later lie above the tap layer and receive their own clicks first.
    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        PlayerSurface(exoPlayer, Modifier.fillMaxSize(), resizeMode)
        Box(
            modifier = Modifier.fillMaxSize().pointerInput(exoPlayer) {
                detectTapGestures(onTap = PointerOffsetHandler(this, exoPlayer, isLocked, showControls, showUnlockButton,
                    seekLabel, lastTouch, remoteMediaClient, position))
            }
        )
        // The spinner follows the state that the listener writes, and it shows whether or not the
        // controls are visible.
        if (playbackState.value == Player.STATE_BUFFERING) {
            CircularProgressIndicator(color = NetflixColors.gold, modifier = Modifier.align(Alignment.Center))
        }

        if (showControls.value && !isLocked.value) {
            Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.4f))) {
                Row(
                    modifier = Modifier.fillMaxWidth().align(Alignment.TopCenter).padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    IconButton(onClick = onBack, content = VideoPlayerButtonContent.backIcon)
                    Text(
                        text = title,
                        color = Color.White,
                        style = MaterialTheme.typography.titleMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f)
                    )
                    // The cast button only appears when the cast framework could be started.
                    if (castContext != null) CastButton()
                    IconButton(onClick = onMinimize) {
                        Icon(Icons.Default.PictureInPictureAlt, contentDescription = "Minimize", tint = Color.White)
                    }
                }

                Row(
                    modifier = Modifier.align(Alignment.Center),
                    horizontalArrangement = Arrangement.spacedBy(32.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    IconButton(onClick = { seek(-10_000L) }) {
                        Icon(Icons.Default.Replay10, stringResource(R.string.skip_backward_10s), tint = Color.White, modifier = Modifier.size(40.dp))
                    }
                    // The remote client takes priority over the local player. For the remote
                    // client, the choice uses the shared isPlaying flag, and for the local player
                    // it uses the player's own isPlaying.
                    IconButton(
                        onClick = {
                            lastTouch.value = System.currentTimeMillis()
                            val client = remoteMediaClient.value
                            when {
                                client != null && isPlaying.value -> client.pause()
                                client != null -> client.play()
                                exoPlayer.isPlaying -> exoPlayer.pause()
                                else -> {
                                    // A player that has stopped or failed is idle and will not
                                    // play until it is prepared again, so prepare runs first in
                                    // that case.
                                    if (exoPlayer.playbackState == Player.STATE_IDLE) exoPlayer.prepare()
                                    exoPlayer.play()
                                }
                            }
                        },
                        modifier = Modifier.size(64.dp)
                    ) {
                        Icon(
                            imageVector = if (isPlaying.value) Icons.Default.Pause else Icons.Default.PlayArrow,
                            contentDescription = stringResource(if (isPlaying.value) R.string.pause else R.string.play),
                            tint = Color.White,
                            modifier = Modifier.size(56.dp)
                        )
                    }
                    IconButton(onClick = { seek(10_000L) }) {
                        Icon(Icons.Default.Forward10, stringResource(R.string.skip_forward_10s), tint = Color.White, modifier = Modifier.size(40.dp))
                    }
                }

                Column(modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
                    // Live channels show a live label instead of the time row and slider, because
                    // seeking is not offered for them.
                    if (channel?.type == "live") {
                        Text(stringResource(R.string.live_indicator), color = NetflixColors.error, style = MaterialTheme.typography.labelLarge)
                    } else {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(formatTime(position.value), color = Color.White, style = MaterialTheme.typography.labelMedium)
                            // The slider works on a 0 to 1 fraction. For example, with a duration
                            // of 600000 ms, dragging to 0.5 seeks by 300000 minus the current
                            // position. With no known duration, the thumb stays at 0 and dragging
                            // does nothing.
                            Slider(
                                value = if (duration > 0) (position.value.toFloat() / duration).coerceIn(0f, 1f) else 0f,
                                onValueChange = { if (duration > 0) seek((it * duration).toLong() - position.value) },
                                modifier = Modifier.weight(1f).padding(horizontal = 8.dp)
                            )
                            Text(formatTime(duration), color = Color.White, style = MaterialTheme.typography.labelMedium)
                        }
                    }
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                        // Phones take the 20 dp icons, TVs the full-size ones.
                        IconButton(
                            onClick = { isLocked.value = true; showControls.value = false },
                            content = if (isTv) VideoPlayerButtonContent.lockIcon else VideoPlayerButtonContent.smallLockIcon
                        )
                        // Toggles between sensor landscape and portrait. From any other value,
                        // such as the unspecified start, the first press goes to landscape.
                        IconButton(
                            onClick = {
                                activity?.requestedOrientation =
                                    if (activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                    else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                            },
                            content = if (isTv) VideoPlayerButtonContent.rotateIcon else VideoPlayerButtonContent.smallRotateIcon
                        )
                        IconButton(
                            onClick = { openTracks(R.string.subtitles) },
                            content = if (isTv) VideoPlayerButtonContent.subtitlesIcon else VideoPlayerButtonContent.smallSubtitlesIcon
                        )
                        // Display mode is offered even while casting, because it only changes how
                        // the local surface scales the video.
                        IconButton(onClick = { dialog = R.string.display_mode }, content = VideoPlayerButtonContent.displayModeIcon)
                        IconButton(onClick = { openTracks(R.string.audio_track) }, content = VideoPlayerButtonContent.settingsIcon)
                    }
                }
            }
        }

        // A TV has no touch, so its unlock button stays up while the screen is locked.
        if (isLocked.value && (showUnlockButton.value || isTv)) {
            Column(modifier = Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                IconButton(
                    onClick = { isLocked.value = false; showUnlockButton.value = false; showControls.value = true },
                    content = VideoPlayerButtonContent.unlockIcon
                )
                Text(stringResource(R.string.screen_is_locked), color = Color.White)
            }
            // Keyed on Unit, so it starts each time the unlock prompt enters composition and hides
            // it 3 s later. On a TV, the isTv check keeps the prompt visible anyway.
            LaunchedEffect(Unit) {
                delay(3000)
                showUnlockButton.value = false
            }
        }

        seekLabel.value?.let { label ->
            Text(
                text = stringResource(label),
                color = Color.White,
                style = MaterialTheme.typography.headlineSmall,
                modifier = Modifier.align(Alignment.Center).offset(y = (-72).dp)
            )
            // Clears the label 800 ms after it appears or changes to the other direction.
            LaunchedEffect(label) {
                delay(800)
                seekLabel.value = null
            }
        }

        errorMessage.value?.let { message ->
            Row(
                modifier = Modifier.align(Alignment.TopCenter).padding(start = 24.dp, top = 64.dp, end = 24.dp)
                    .background(Color.Black.copy(alpha = 0.8f), RoundedCornerShape(8.dp)).padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // fill = false lets a short message keep its natural width, so the banner stays
                // narrow, while a long one still wraps before the close icon.
                Text(message, color = Color.White, modifier = Modifier.weight(1f, fill = false))
                // Closing only clears the message; it does not change the player's state.
                Box(modifier = Modifier.clickable { errorMessage.value = null }) { VideoPlayerButtonContent.errorCloseIcon() }
            }
        }

        // The countdown text re-reads autoPlayCountdown on each tick. Play Now hides the overlay
        // before calling onNextEpisode, so the countdown effect does not call it a second time.
        if (showAutoPlayOverlay.value) {
            Column(
                modifier = Modifier.align(Alignment.BottomEnd).padding(24.dp)
                    .background(Color.Black.copy(alpha = 0.85f), RoundedCornerShape(12.dp)).padding(16.dp)
            ) {
                Text(stringResource(R.string.next_episode_starts_in, autoPlayCountdown.intValue), color = Color.White, style = MaterialTheme.typography.titleMedium)
                nextEpisodeTitle?.let { Text(it, color = NetflixColors.textSecondary, style = MaterialTheme.typography.bodyMedium) }
                Spacer(Modifier.size(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    Button(onClick = { showAutoPlayOverlay.value = false; onNextEpisode() }, content = VideoPlayerButtonContent.playNow)
                    OutlinedButton(
                        onClick = { isAutoPlayCancelled.value = true; showAutoPlayOverlay.value = false },
                        content = VideoPlayerButtonContent.cancel
                    )
                }
            }
        }
    }

    // The dialogs are composed outside the Box, and their onDismiss resets dialog to null, which
    // closes them.
    when (val open = dialog) {
        // When resizeMode matches no entry, indexOfFirst gives -1, and no radio button is marked.
        R.string.display_mode -> OptionsDialog(
            open, displayModes.map { stringResource(it.first) }, displayModes.indexOfFirst { it.second == resizeMode },
            onSelect = { resizeMode = displayModes[it].second }, onDismiss = { dialog = null }
        )
        R.string.audio_track, R.string.subtitles -> {
            val type = if (open == R.string.audio_track) C.TRACK_TYPE_AUDIO else C.TRACK_TYPE_TEXT
            // The track list is a snapshot taken when the dialog opens; it is not refreshed if the
            // tracks change while the dialog is open.
            val tracks = remember(open) { tracksOf(exoPlayer, type) }
            // A choice first re-enables the track type, for example subtitles that were turned
            // off, and then forces the chosen track of its group. A row with no track group
            // changes nothing.
            OptionsDialog(open, tracks.map { it.name }, tracks.indexOfFirst { it.isSelected }, onSelect = { index ->
                tracks[index].trackGroup?.let { group ->
                    exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters.buildUpon()
                        .setTrackTypeDisabled(type, false)
                        .setOverrideForType(TrackSelectionOverride(group, tracks[index].trackIndex))
                        .build()
                }
            }, onDismiss = { dialog = null })
        }
    }
}

/** The small player shown over the other screens while a video is minimised. */
@Composable
fun MiniPlayer(url: String, onMaximize: () -> Unit, onClose: () -> Unit) {
    // The mini player has its own player that starts at 0, separate from the full-screen one.
    val context = LocalContext.current
    val exoPlayer = remember(url) { buildExoPlayer(context, url, 0L) }
    // canResume is always true, so the mini player resumes whenever the screen resumes.
    ExoPlayerLifecycle(exoPlayer) { true }
    Box(modifier = Modifier.size(width = 220.dp, height = 124.dp).clip(RoundedCornerShape(8.dp)).background(Color.Black)) {
        PlayerSurface(exoPlayer, Modifier.fillMaxSize())
        IconButton(onClick = onMaximize, modifier = Modifier.align(Alignment.TopStart)) {
            Icon(Icons.Default.OpenInFull, contentDescription = stringResource(R.string.watch_full_screen), tint = Color.White)
        }
        IconButton(onClick = onClose, modifier = Modifier.align(Alignment.TopEnd), content = VideoPlayerButtonContent.miniPlayerCloseIcon)
    }
}

/**
 * A tap on the video. While locked it only brings up the unlock button. With the controls hidden it
 * shows them; with them shown, a tap in the left or right third seeks 10 s back or forward and any
 * other tap hides them.
 */
@Suppress("UNCHECKED_CAST")
internal fun onTapOffset(
    pointerScope: PointerInputScope,
    exoPlayer: ExoPlayer,
    isLocked: MutableState<*>,
    showControls: MutableState<*>,
    showUnlockButton: MutableState<*>,
    seekLabel: MutableState<*>,
    lastTouch: MutableState<*>,
    remoteMediaClient: MutableState<*>,
    position: MutableState<*>,
    offset: Offset
) {
    // The states come in untyped. The casts below assume the caller passes the Boolean, Long, Int?
    // and RemoteMediaClient? holders that VideoPlayerScreen creates.
    if (isLocked.value == true) {
        (showUnlockButton as MutableState<Boolean>).value = true
        return
    }
    (lastTouch as MutableState<Long>).value = System.currentTimeMillis()
    val controls = showControls as MutableState<Boolean>
    // The width and the tap offset are both in pixels. For example, with a width of 1080, a third
    // is 360: x = 100 seeks back, x = 800 seeks forward (since 800 > 720), and x = 500 hides the
    // controls.
    val third = pointerScope.size.width / 3f
    val delta = when {
        !controls.value -> 0L
        offset.x < third -> -10_000L
        offset.x > 2 * third -> 10_000L
        else -> 0L
    }
    // A zero delta covers two cases: a tap while the controls are hidden, which shows them, and a
    // middle tap while they are shown, which hides them.
    if (delta == 0L) {
        controls.value = !controls.value
        return
    }
    (position as MutableState<Long>).value = seekBy(exoPlayer, remoteMediaClient.value as RemoteMediaClient?, delta)
    (seekLabel as MutableState<Int?>).value = if (delta < 0) R.string.minus_10s else R.string.plus_10s
}

/** Moves playback by [deltaMs] on the cast receiver while one plays, else on the local player. */
private fun seekBy(exoPlayer: ExoPlayer, client: RemoteMediaClient?, deltaMs: Long): Long {
    // The target is only clamped at 0, so a position of 4000 minus 10000 gives 0. There is no
    // upper clamp at the duration.
    val target = ((client?.approximateStreamPosition ?: exoPlayer.currentPosition) + deltaMs).coerceAtLeast(0L)
    if (client != null) client.seek(MediaSeekOptions.Builder().setPosition(target).build()) else exoPlayer.seekTo(target)
    return target
}

/** An ExoPlayer on [url] from [startPosition], sending the user agent that the cast receiver is given too. */
private fun buildExoPlayer(context: Context, url: String, startPosition: Long): ExoPlayer {
    // The same fixed user agent is sent on every request. Cross-protocol redirects let a stream
    // move between http and https.
    val http = DefaultHttpDataSource.Factory().setUserAgent("IPTVSmartersPro").setAllowCrossProtocolRedirects(true)
    return ExoPlayer.Builder(context)
        .setMediaSourceFactory(DefaultMediaSourceFactory(DefaultDataSource.Factory(context, http)))
        .build()
        .apply {
            // Preparing at once with playWhenReady set makes playback start as soon as enough
            // media is buffered, without a separate play call.
            setMediaItem(MediaItem.fromUri(url), startPosition)
            prepare()
            playWhenReady = true
        }
}

/** Pauses [exoPlayer] with the screen, plays it again on resume when [canResume], and releases it on leaving. */
@Composable
private fun ExoPlayerLifecycle(exoPlayer: ExoPlayer, canResume: () -> Boolean) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the player, so a rebuilt player gets its own observer, and the previous one is
    // handed to ExoPlayerDisposable with its owner.
    DisposableEffect(lifecycleOwner, exoPlayer) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) exoPlayer.pause()
            if (event == Lifecycle.Event.ON_RESUME && canResume()) exoPlayer.play()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        ExoPlayerDisposable(lifecycleOwner, observer, exoPlayer)
    }
}

/** The media3 PlayerView of layout_player_view, showing [exoPlayer] without its own controller. */
@Composable
private fun PlayerSurface(exoPlayer: ExoPlayer, modifier: Modifier, resizeMode: Int = AspectRatioFrameLayout.RESIZE_MODE_FIT) {
    // The factory runs once per view, so the player is attached only at creation. The update block
    // runs on recomposition, which is how resize mode changes reach the view.
    AndroidView(
        factory = { ctx ->
            LayoutInflater.from(ctx).inflate(R.layout.layout_player_view, null).findViewById<PlayerView>(R.id.player_view)!!.apply {
                useController = false
                player = exoPlayer
            }
        },
        update = { view: PlayerView -> view.resizeMode = resizeMode },
        modifier = modifier
    )
}

/** The audio or text tracks of the current media, as the track dialogs list them. */
private fun tracksOf(exoPlayer: ExoPlayer, type: Int): List<TrackInfo> =
    exoPlayer.currentTracks.groups.filter { it.type == type }.flatMapIndexed { g, group ->
        (0 until group.length).map { i ->
            val format = group.getTrackFormat(i)
            // g counts only groups of the requested type. With no label or language, the second
            // track of the first such group is named "1.2".
            TrackInfo("$g:$i", format.label ?: format.language ?: "${g + 1}.${i + 1}", group.isTrackSelected(i), group.mediaTrackGroup, i)
        }
    }

/**
 * Shows one row per option with a radio button marking the selected index. Choosing a row calls
 * onSelect and then onDismiss, so every choice also closes the dialog. The radio button has no
 * onClick, so clicks on the row handle the selection.
 */
@Composable
private fun OptionsDialog(titleId: Int, options: List<String>, selected: Int, onSelect: (Int) -> Unit, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(titleId)) },
        text = {
            if (options.isEmpty()) Text(stringResource(R.string.no_options_available))
            Column {
                options.forEachIndexed { index, name ->
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { onSelect(index); onDismiss() }.padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(selected = index == selected, onClick = null)
                        Spacer(Modifier.width(8.dp))
                        Text(name)
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.close)) } }
    )
}

/**
 * Times under an hour print as minutes and seconds, so 65000 ms gives 01:05. Longer times add
 * hours, so 3725000 ms gives 1:02:05. Negative values, such as an unset duration, print as 00:00.
 */
private fun formatTime(ms: Long): String {
    val s = ms.coerceAtLeast(0L) / 1000
    return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s % 3600 / 60, s % 60) else "%02d:%02d".format(s / 60, s % 60)
}

/**
 * Follows ContextWrapper base contexts until it reaches an Activity. It returns null when the
 * chain ends without one.
 */
private tailrec fun Context.findActivity(): Activity? =
    if (this is Activity) this else (this as? ContextWrapper)?.baseContext?.findActivity()
