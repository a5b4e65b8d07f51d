/*
 * Forwards local ExoPlayer events into Compose states owned by the screen, skipping most local
 * handling while castingState is true. At the end of playback it either reconnects a live channel
 * or opens the auto-play overlay. Player errors go through a staged decoder fallback driven by
 * decoderFallbackAttemptsState: each decoder error raises the count and runs the matching stage,
 * and the method returns if that stage restarts the player without throwing. Any other error, or a
 * stage that throws, sets an error message. For live channels it also schedules a reconnect after
 * 5 s, which resets the count, restores the video track and puts streamUrl back.
 */
package com.brisarix.player.presentation.screens

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.brisarix.player.R
import com.brisarix.player.data.models.ChannelModel

class VideoPlayerListener(
    private val onProgressUpdate: (Long, Long) -> Unit,
    private val exoPlayer: ExoPlayer,
    private val castingState: MutableState<Boolean>,
    private val isPlayingState: MutableState<Boolean>,
    private val media: ChannelModel?,
    private val hasNextEpisode: Boolean,
    private val playbackStateState: MutableState<Int>,
    private val errorMessageState: MutableState<String?>,
    private val isAutoPlayCancelledState: MutableState<Boolean>,
    private val showAutoPlayOverlayState: MutableState<Boolean>,
    private val autoPlayCountdownState: MutableIntState,
    private val streamUrl: String,
    private val context: Context,
    private val decoderFallbackAttemptsState: MutableIntState
) : Player.Listener {
    /**
     * While casting, the local player's play/pause changes are ignored so they do not overwrite
     * the Cast-driven playing state.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (!castingState.value) {
            isPlayingState.value = isPlaying
            // Progress is reported whenever local playback stops, giving the caller the position
            // to save; duration can be C.TIME_UNSET if not yet known.
            if (!isPlaying) onProgressUpdate(exoPlayer.currentPosition, exoPlayer.duration)
        }
    }

    override fun onPlaybackStateChanged(pbState: Int) {
        // Stored even while casting, unlike the end-of-playback handling below.
        playbackStateState.value = pbState
        // Reaching READY clears any message set by onPlayerError, including after a fallback stage
        // restarted the player.
        if (pbState == Player.STATE_READY) errorMessageState.value = null
        if (pbState == Player.STATE_ENDED) {
            if (!castingState.value) {
                // For live channels, retry instead of showing auto-play overlay
                if (media?.type == "live") {
                    Log.d("VideoPlayer", "Live stream ended. Attempting to reconnect...")
                    // Moves to the window's default position and re-prepares, restarting a live
                    // channel rather than ending it.
                    exoPlayer.seekToDefaultPosition()
                    exoPlayer.prepare()
                    exoPlayer.play()
                    return
                }

                // hasNextEpisode is fixed at construction. If the user cancelled auto-play, the
                // end of playback leaves the overlay closed.
                if (hasNextEpisode && !isAutoPlayCancelledState.value) {
                    Log.d("VideoPlayer", "Playback ended, showing auto-play overlay")
                    showAutoPlayOverlayState.value = true
                    autoPlayCountdownState.intValue = 5
                }
            }
        }
    }

    override fun onPlayerError(err: PlaybackException) {
        Log.e("VideoPlayer", "Playback error: ${err.message}, Code: ${err.errorCode}", err)
        err.cause?.let { Log.e("VideoPlayer", "Error Cause: ${it.message}", it) }

        // ── Multi-stage Decoder Fallback ──
        val isDecoderError = err.errorCode == PlaybackException.ERROR_CODE_DECODING_FAILED ||
                err.errorCode == PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES ||
                err.errorCodeName.contains("DECODING", ignoreCase = true) ||
                err.message?.contains("EXCEEDS_CAPABILITIES", ignoreCase = true) == true ||
                err.cause?.message?.contains("EXCEEDS_CAPABILITIES", ignoreCase = true) == true ||
                err.cause?.message?.contains("MediaCodec", ignoreCase = true) == true ||
                err.cause?.message?.contains("CodecException", ignoreCase = true) == true

        // While casting, decoder errors leave the counter unchanged and go straight to the error
        // message below.
        if (isDecoderError && !castingState.value) {
            // The counter is raised before the branch, so the first decoder error selects stage 1,
            // the second stage 2, and so on.
            decoderFallbackAttemptsState.intValue++
            Log.w("VideoPlayer", "Decoder fallback attempt #${decoderFallbackAttemptsState.intValue}")

            when {
                decoderFallbackAttemptsState.intValue == 1 -> {
                    // Stage 1: Try lowering max resolution to 1080p
                    Log.w("VideoPlayer", "Stage 1: Lowering max resolution to 1080p")
                    // If setting parameters or preparing throws, control falls through to the
                    // error message, and the next decoder error moves to stage 2.
                    try {
                        exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters.buildUpon()
                            .setMaxVideoSize(1920, 1080)
                            .build()
                        exoPlayer.prepare()
                        exoPlayer.play()
                        errorMessageState.value = null
                        return
                    } catch (e: Exception) {
                        Log.e("VideoPlayer", "Stage 1 fallback failed", e)
                    }
                }
                decoderFallbackAttemptsState.intValue == 2 -> {
                    // Stage 2: Try HLS variant or force 720p
                    val isHls = streamUrl.lowercase().contains(".m3u8") || streamUrl.lowercase().contains("type=m3u8")
                    if (!isHls && !streamUrl.contains("?")) {
                        // Example: ".../movie.ts" becomes ".../movie.m3u8", and "movie.MKV"
                        // matches too because of IGNORE_CASE. "movie.flv" stays unchanged, so the
                        // check below fails and stage 2b runs.
                        val hlsUrl = streamUrl.replace(Regex("\\.(ts|mp4|mkv|avi)$", RegexOption.IGNORE_CASE), ".m3u8")
                        if (hlsUrl != streamUrl) {
                            Log.w("VideoPlayer", "Stage 2: Trying HLS variant: $hlsUrl")
                            try {
                                val mediaItem = androidx.media3.common.MediaItem.Builder()
                                    .setUri(hlsUrl)
                                    .build()
                                // This replaces the current media item, so later stages use the
                                // HLS URL until the live reconnect below restores streamUrl.
                                exoPlayer.setMediaItem(mediaItem)
                                exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters.buildUpon()
                                    .setMaxVideoSize(1920, 1080)
                                    .build()
                                exoPlayer.prepare()
                                exoPlayer.play()
                                errorMessageState.value = null
                                return
                            } catch (e: Exception) {
                                Log.e("VideoPlayer", "Stage 2 HLS fallback failed", e)
                            }
                        }
                    }
                    // Stage 2b: Force 720p max
                    try {
                        // Reached when the URL is already HLS, has a query, has no matching
                        // extension, or the HLS attempt threw. A successful HLS attempt returns
                        // before this 720p cap.
                        exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters.buildUpon()
                            .setMaxVideoSize(1280, 720)
                            .build()
                        exoPlayer.prepare()
                        exoPlayer.play()
                        errorMessageState.value = null
                        return
                    } catch (e: Exception) {
                        Log.e("VideoPlayer", "Stage 2 720p fallback failed", e)
                    }
                }
                // Every decoder error from the third on re-enters this stage and applies the same
                // audio-only parameters again.
                decoderFallbackAttemptsState.intValue >= 3 -> {
                    // Stage 3: Disable video track, play audio only
                    Log.w("VideoPlayer", "Stage 3: All video decoders failed. Disabling video track for audio-only.")
                    try {
                        // Caps video at 1x1 and disables the video track type, leaving only audio
                        // tracks selectable.
                        exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters.buildUpon()
                            .setMaxVideoSize(1, 1) // Effectively disable video
                            .setTrackTypeDisabled(androidx.media3.common.C.TRACK_TYPE_VIDEO, true)
                            .build()
                        exoPlayer.prepare()
                        exoPlayer.play()
                        errorMessageState.value = null
                        // The toast tells the user that video is off before the method returns.
                        android.widget.Toast.makeText(context, "جودة الفيديو غير مدعومة على هذا الجهاز\nيتم تشغيل الصوت فقط", android.widget.Toast.LENGTH_LONG).show()
                        return
                    } catch (e: Exception) {
                        Log.e("VideoPlayer", "Stage 3 audio-only fallback failed", e)
                    }
                }
            }
        }

        // Reached for non-decoder errors, for errors while casting, and for any stage that threw.
        // A null message becomes an empty string in the formatted text.
        errorMessageState.value = context.getString(R.string.playback_error_msg, err.errorCodeName, err.message ?: "")
        if (!castingState.value) {
            if (media?.type == "live") {
                Log.d("VideoPlayer", "Live stream error. Delaying then reconnecting...")
                // The 5000 ms delay comes before reconnecting, and castingState is checked again
                // inside because a Cast session may have started in the meantime.
                android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                    try {
                        if (!castingState.value) {
                            // Reset fallback counter before reconnecting
                            decoderFallbackAttemptsState.intValue = 0
                            // Re-enable video track
                            exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters.buildUpon()
                                .setTrackTypeDisabled(androidx.media3.common.C.TRACK_TYPE_VIDEO, false)
                                .setMaxVideoSize(1920, 1080)
                                .build()
                            // Back to the channel's own address, which stage 2 may have replaced.
                            if (exoPlayer.currentMediaItem?.localConfiguration?.uri?.toString() != streamUrl)
                                exoPlayer.setMediaItem(androidx.media3.common.MediaItem.fromUri(streamUrl))
                            // Seeks to the default position and prepares again so the live channel
                            // restarts after the error.
                            exoPlayer.seekToDefaultPosition()
                            exoPlayer.prepare()
                            exoPlayer.play()
                            // Clears the message set above once the reconnect has been started,
                            // and the reset counter means the next decoder error begins again at
                            // stage 1.
                            errorMessageState.value = null
                        }
                    } catch (_: Exception) {}
                }, 5000)
            }
        }
    }
}
