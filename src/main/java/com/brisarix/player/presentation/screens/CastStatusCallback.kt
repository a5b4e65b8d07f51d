/*
 * Mirrors the Cast receiver's player status into Compose state shared with the screen, and handles
 * idle-with-error statuses. hasEverPlayed and retryCount are Ref holders owned by the caller, so
 * their values persist across status callbacks and can be read or reset outside this class. An
 * error before any playback has happened reloads fallback URLs through CastListener.loadOnCast
 * until retryCount reaches maxRetries. After that, it hands playback back to the local ExoPlayer
 * through CastListener.resumeLocalPlayback. An error after playback has started only asks the
 * receiver to play again.
 */
package com.brisarix.player.presentation.screens

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.brisarix.player.R
import com.brisarix.player.data.models.ChannelModel
import kotlin.jvm.internal.Ref

/**
 * A RemoteMediaClient callback that holds everything the retry and local-resume paths need,
 * including the saved position and title to reload with.
 */
class CastStatusCallback(
    private val client: RemoteMediaClient,
    private val hasEverPlayed: Ref.BooleanRef,
    private val retryCount: Ref.IntRef,
    private val maxRetries: Int,
    private val context: Context,
    private val isPlayingState: MutableState<Boolean>,
    private val errorMessageState: MutableState<String?>,
    private val fallbackUrl1: String,
    private val fallback1Mime: String,
    private val fallbackUrlOriginal: String,
    private val fallbackOriginalMime: String,
    private val isCastingState: MutableState<Boolean>,
    private val streamType: Int,
    private val media: ChannelModel?,
    private val savedPosition: Long,
    private val title: String,
    private val exoPlayer: ExoPlayer,
    private val castSessionManager: SessionManager?,
    private val remoteMediaClientState: MutableState<RemoteMediaClient?>
) : RemoteMediaClient.Callback() {
    override fun onStatusUpdated() {
        // State and idle reason are read once, so the log line and the branch below act on the
        // same snapshot.
        val state = client.playerState
        val idleReason = client.idleReason
        Log.d("CastPlayer", "Status: state=$state, idle=$idleReason, pos=${client.approximateStreamPosition}, played=${hasEverPlayed.element}")
        when (state) {
            MediaStatus.PLAYER_STATE_PLAYING -> {
                // Once this is true, later error idles skip both retry and local resume and go to
                // the client.play() branch instead.
                hasEverPlayed.element = true
                isPlayingState.value = true
                errorMessageState.value = null
                Log.d("CastPlayer", "✅ PLAYING on Cast!")
            }
            MediaStatus.PLAYER_STATE_PAUSED -> isPlayingState.value = false
            // Buffering counts as playing so the UI keeps its playing state while the receiver
            // loads data.
            MediaStatus.PLAYER_STATE_BUFFERING -> isPlayingState.value = true
            MediaStatus.PLAYER_STATE_IDLE -> {
                // Idle statuses with any other reason (none, cancelled, interrupted) change no
                // state here.
                if (idleReason == MediaStatus.IDLE_REASON_FINISHED) {
                    isPlayingState.value = false
                } else if (idleReason == MediaStatus.IDLE_REASON_ERROR) {
                    Log.e("CastPlayer", "❌ IDLE_REASON_ERROR, played=${hasEverPlayed.element}, retry=${retryCount.element}")
                    if (!hasEverPlayed.element && retryCount.element < maxRetries) {
                        // Worked example with maxRetries 2: the first error turns count 0 into
                        // attempt 1, and the second makes attempt 2. A third error finds 2 < 2
                        // false and resumes locally.
                        val attempt = ++retryCount.element
                        Log.d("CastPlayer", "🔄 Retrying with fallback URL (Attempt ${retryCount.element}/$maxRetries)...")
                        // After 1500 ms casting is rechecked, since the session may have ended.
                        // Retry 1 loads fallbackUrl1, retry 2 the original URL, and higher counts
                        // load nothing. The attempt is taken now, so two errors within the delay
                        // load both URLs.
                        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                            if (isCastingState.value) {
                                if (attempt == 1) {
                                    CastListener.loadOnCast(attempt, streamType, client, media, savedPosition, title, fallbackUrl1, fallback1Mime)
                                } else if (attempt == 2) {
                                    CastListener.loadOnCast(attempt, streamType, client, media, savedPosition, title, fallbackUrlOriginal, fallbackOriginalMime)
                                }
                            }
                        }, 1500)
                    } else if (!hasEverPlayed.element) {
                        // Reached only when the retries are used up and nothing ever played; the
                        // localized message is passed for display on the local side.
                        CastListener.resumeLocalPlayback(exoPlayer, savedPosition, castSessionManager, isCastingState, remoteMediaClientState, isPlayingState, context, context.getString(R.string.cast_failed_local_resume))
                    } else {
                        Log.d("CastPlayer", "Recovery attempt...")
                        // No counter limits this branch, so each error idle after playback has
                        // begun issues another play().
                        client.play()
                    }
                }
            }
            else -> {}
        }
    }
}
