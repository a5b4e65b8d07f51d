/*
 * Hands playback of the current channel from the local ExoPlayer to a Cast receiver and back. When
 * a session starts, the stream URL is rewritten into the form the receiver should play and the
 * local player is paused. A status callback then retries the load with other URL and MIME pairs
 * each time the receiver goes idle. Once the receiver plays or buffers, a CastStatusCallback takes
 * over. If every attempt fails, or the session ends or fails, the Compose states are reset and
 * local playback resumes.
 */
package com.brisarix.player.presentation.screens

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.brisarix.player.R
import com.brisarix.player.data.models.ChannelModel
import org.json.JSONObject
import kotlin.jvm.internal.Ref

/**
 * Holds the Compose states it writes (casting flag, playing flag, remote client, error text) so
 * the session callbacks can switch the UI between local and remote modes. streamUrl and media may
 * be null, and a null URL is treated as an empty string.
 */
internal class CastListener(
    private val streamUrl: String?,
    private val exoPlayer: ExoPlayer,
    private val media: ChannelModel?,
    private val remoteMediaClientState: MutableState<RemoteMediaClient?>,
    private val isCastingState: MutableState<Boolean>,
    private val isPlayingState: MutableState<Boolean>,
    private val context: Context,
    private val errorMessageState: MutableState<String?>,
    private val title: String,
    private val castSessionManager: SessionManager?
) : SessionManagerListener<CastSession> {

    companion object {
        /**
         * Replaces the extension of the URL's last path segment, or appends the new one when there
         * is none; when hasQuery is true the URL comes back unchanged. Example: ".../movie/7.mkv"
         * gives ".../movie/7.m3u8", while ".../live/7" gives ".../live/7.m3u8" because no dot
         * follows the last slash.
         */
        private fun swapExtension(hasQuery: Boolean, url: String, newExtension: String): String {
            if (hasQuery) return url
            val stripped = url.substringBefore("?") // Remove query parameters if any
            val dot = stripped.lastIndexOf('.')
            val slash = stripped.lastIndexOf('/')
            // Requiring dot > slash keeps a dot in the host or a directory name from being taken
            // as the extension.
            return if (dot > 0 && dot > slash) {
                val base = stripped.substring(0, dot)
                base + newExtension + if (url.contains("?")) "?" + url.substringAfter("?") else ""
            } else {
                url + newExtension
            }
        }

        /**
         * Sends one load request to the receiver, with autoplay on; attempt is only used in the
         * log line. Live media always starts at 0, and other media start at the local position
         * captured when the session started.
         */
        fun loadOnCast(attempt: Int, streamType: Int, rmc: RemoteMediaClient, media: ChannelModel?, lastPosition: Long, title: String, castUrl: String, contentType: String) {
            Log.d("CastPlayer", "Loading on Cast: url=$castUrl, mime=$contentType, attempt=$attempt")
            // Custom data carries a fixed User-Agent header for the receiver; if building the JSON
            // throws, the header is left out and the load still goes ahead.
            val customData = JSONObject()
            try {
                val headers = JSONObject()
                headers.put("User-Agent", "IPTVSmartersPro")
                customData.put("headers", headers)
            } catch (_: Exception) {}

            val mediaInfo = MediaInfo.Builder(castUrl)
                .setStreamType(streamType)
                .setContentType(contentType)
                .setMetadata(MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE).apply {
                    putString(MediaMetadata.KEY_TITLE, title)
                })
                .setCustomData(customData)
                .build()

            rmc.load(
                MediaLoadRequestData.Builder()
                    .setMediaInfo(mediaInfo)
                    .setAutoplay(true)
                    .setCurrentTime(if (media?.type == "live") 0L else lastPosition)
                    .build()
            )
        }

        /**
         * Abandons casting: clears the casting flag and remote client so the UI leaves remote
         * mode, restarts ExoPlayer at position, ends the Cast session and shows msg. The Toast is
         * posted to the main looper, so this can be called from any thread.
         */
        fun resumeLocalPlayback(exoPlayer: ExoPlayer, position: Long, castSessionManager: SessionManager?, isCastingState: MutableState<Boolean>, remoteMediaClientState: MutableState<RemoteMediaClient?>, isPlayingState: MutableState<Boolean>, context: Context, msg: String) {
            Log.e("CastPlayer", "Giving up on Cast. Resuming local.")
            isCastingState.value = false
            remoteMediaClientState.value = null
            try {
                exoPlayer.seekTo(position)
                exoPlayer.prepare()
                exoPlayer.play()
            } catch (e: Exception) {
                Log.e("CastPlayer", "Resume local failed", e)
            }
            isPlayingState.value = true
            try { castSessionManager?.endCurrentSession(true) } catch (_: Exception) {}
            Handler(Looper.getMainLooper()).post { Toast.makeText(context, msg, Toast.LENGTH_LONG).show() }
        }
    }

    override fun onSessionStarted(session: CastSession, sessionId: String) {
        val rmc = session.remoteMediaClient
        if (rmc == null) {
            Log.e("CastPlayer", "RemoteMediaClient is null!")
            return
        }
        remoteMediaClientState.value = rmc
        isCastingState.value = true

        // Capture current position and URL from local player
        val lowerUrl = (streamUrl ?: "").lowercase()
        // Captured once here; every later load attempt and the local resume reuse this value.
        val lastPosition = exoPlayer.currentPosition

        Log.d("CastPlayer", "=== CAST SESSION STARTED ===")
        Log.d("CastPlayer", "Original URL: $streamUrl, Media Type: ${media?.type}")

        val isLive = media?.type == "live"
        val isVod = media?.type == "movie" || media?.type == "series"

        // Check if URL uses query-based parameters
        val hasQueryParams = (streamUrl ?: "").contains("?")

        // ─── 1. URL preparation & proper contentType ───────────────────────────
        var castUrl = streamUrl ?: ""
        var castMime: String

        // Live: a .ts URL becomes .m3u8, and a URL naming no known format gets .m3u8 appended
        // (".../123" becomes ".../123.m3u8"). The MIME follows whatever extension ends up in the
        // URL, defaulting to HLS.
        if (isLive) {
            if (!hasQueryParams) {
                if (lowerUrl.endsWith(".ts")) {
                    castUrl = swapExtension(hasQueryParams, castUrl, ".m3u8")
                } else if (!(lowerUrl.contains(".m3u8") || lowerUrl.contains(".ts") || lowerUrl.contains(".mpd"))) {
                    castUrl = "$castUrl.m3u8"
                }
            }
            castMime = when {
                castUrl.lowercase().contains(".m3u8") -> "application/x-mpegURL"
                castUrl.lowercase().contains(".mpd") -> "application/dash+xml"
                else -> "application/x-mpegURL"
            }
            Log.d("CastPlayer", "Live TV Cast URL: $castUrl, Content-Type: $castMime")
        } else {
            // Anything not live, including a null media, is first tried as HLS by swapping its
            // extension to .m3u8.
            if (!hasQueryParams) {
                castUrl = swapExtension(hasQueryParams, castUrl, ".m3u8")
                Log.d("CastPlayer", "VOD Cast URL → HLS: $castUrl")
            } else {
                Log.d("CastPlayer", "VOD query-param URL, using as-is: $castUrl")
            }
            castMime = "application/x-mpegURL"
        }

        val streamType = if (isLive) MediaInfo.STREAM_TYPE_LIVE else MediaInfo.STREAM_TYPE_BUFFERED

        // Pause local player during transition
        exoPlayer.pause()
        // The playing flag is set even though the local player is paused, so it reflects the cast
        // that is about to load.
        isPlayingState.value = true

        // loadDone and tryCount are captured by the callback below and change as status updates
        // arrive.
        var loadDone = false
        var tryCount = 0
        // Total attempts: 3 for query URLs (first load, then the URL as-is as MP4, then as-is as
        // MPEG-TS), 2 for VOD (HLS, then .mp4) and 1 for live (no retry).
        val fallbackChainSize = if (hasQueryParams) 3 else if (isVod) 2 else 1

        // Set up fallback chain
        val originalUrl = streamUrl ?: ""
        // URL and MIME for the second attempt.
        val currentUrl = if (hasQueryParams) {
            Log.d("CastPlayer", "Query-param fallback chain: HLS → MP4 → TS")
            streamUrl ?: ""
        } else {
            if (isVod) swapExtension(hasQueryParams, originalUrl, ".mp4") else originalUrl
        }
        val currentMime = if (hasQueryParams) "video/mp4" else if (isVod) "video/mp4" else "application/x-mpegURL"

        // Mime type for the last fallback attempt, derived from the original file extension
        val fallbackMime = if (hasQueryParams) {
            "video/MP2T"
        } else {
            // The extension counts only when its dot follows the last slash: ".../5.mkv" gives
            // ".mkv" and so "video/x-matroska", while ".../5" gives "" and so "video/mp4".
            val rawExt = if (originalUrl.lastIndexOf('.') > originalUrl.lastIndexOf('/') && originalUrl.lastIndexOf('.') > 0) originalUrl.substring(originalUrl.lastIndexOf('.')) else ""
            when (rawExt.lowercase()) {
                ".m3u8" -> "application/x-mpegURL"
                ".ts" -> "video/mp2t"
                ".mkv" -> "video/x-matroska"
                ".avi" -> "video/x-msvideo"
                else -> "video/mp4"
            }
        }

        rmc.registerCallback(object : RemoteMediaClient.Callback() {
            override fun onStatusUpdated() {
                // Once the outcome is decided, later status updates are ignored, and the callback is
                // unregistered both on success and after giving up.
                if (loadDone) return
                // Updates without a media status are skipped and not counted.
                val state = rmc.mediaStatus?.playerState ?: return
                // Each IDLE report counts as a failed attempt. With a chain size of 2, the first
                // IDLE retries with currentUrl and the second gives up.
                if (state == MediaStatus.PLAYER_STATE_IDLE) {
                    tryCount++
                    if (tryCount < fallbackChainSize) {
                        val retryUrl: String
                        val retryMime: String
                        // Attempt 1 uses the second URL/MIME pair; later attempts use the original
                        // URL with fallbackMime.
                        if (tryCount == 1) {
                            retryUrl = currentUrl
                            retryMime = currentMime
                        } else {
                            retryUrl = originalUrl
                            retryMime = fallbackMime
                        }
                        Log.w("CastPlayer", "Retry $tryCount/${fallbackChainSize - 1}: $retryUrl, mime=$retryMime")
                        loadOnCast(tryCount, streamType, rmc, media, lastPosition, title, retryUrl, retryMime)
                    } else {
                        loadDone = true
                        rmc.unregisterCallback(this)
                        Log.e("CastPlayer", "All ${fallbackChainSize} cast attempts failed. Reverting to local.")
                        isPlayingState.value = false
                        errorMessageState.value = context.getString(R.string.error_cast_incompatible_format)
                        // The error message stays set while local playback resumes with its own
                        // toast.
                        resumeLocalPlayback(exoPlayer, lastPosition, castSessionManager, isCastingState, remoteMediaClientState, isPlayingState, context, context.getString(R.string.error_cast_fallback_local))
                    }
                } else if (state == MediaStatus.PLAYER_STATE_PLAYING || state == MediaStatus.PLAYER_STATE_BUFFERING) {
                    loadDone = true
                    Log.d("CastPlayer", "Cast loaded successfully at attempt $tryCount")
                    rmc.unregisterCallback(this)
                    // CastStatusCallback follows the rest of the session: it mirrors the receiver's
                    // state and goes on with the fallbacks if an error comes before anything played.
                    rmc.registerCallback(CastStatusCallback(rmc, Ref.BooleanRef().apply { element = state == MediaStatus.PLAYER_STATE_PLAYING },
                        Ref.IntRef().apply { element = tryCount }, fallbackChainSize - 1, context, isPlayingState, errorMessageState,
                        currentUrl, currentMime, originalUrl, fallbackMime, isCastingState, streamType, media, lastPosition, title,
                        exoPlayer, castSessionManager, remoteMediaClientState))
                }
            }
        })
        // First attempt. The callback is registered before it, so no status update from this load
        // is missed.
        loadOnCast(tryCount, streamType, rmc, media, lastPosition, title, castUrl, castMime)
    }

    override fun onSessionResuming(session: CastSession, sessionId: String) {}
    /**
     * A resumed session only restores the remote client and the casting flag; nothing is reloaded.
     */
    override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
        Log.d("CastPlayer", "Cast session resumed, wasSuspended=$wasSuspended")
        val rmc = session.remoteMediaClient
        remoteMediaClientState.value = rmc
        isCastingState.value = true
    }
    override fun onSessionEnding(session: CastSession) {
        Log.d("CastPlayer", "Cast session ending...")
    }
    override fun onSessionStartFailed(session: CastSession, error: Int) {
        Log.e("CastPlayer", "Cast session START FAILED, error=$error. Resuming local playback.")
        isCastingState.value = false
        remoteMediaClientState.value = null
        
        // No seek is done, so the local player continues from its own current position.
        try {
            exoPlayer.prepare()
            exoPlayer.play()
        } catch (e: Exception) {
            Log.e("CastPlayer", "Failed to resume local playback on start failure", e)
        }
        
        isPlayingState.value = true
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, context.getString(R.string.cast_connection_failed), Toast.LENGTH_LONG).show()
        }
    }
    override fun onSessionStarting(session: CastSession) {
        Log.d("CastPlayer", "Cast session starting...")
    }
    override fun onSessionSuspended(session: CastSession, reason: Int) {
        Log.d("CastPlayer", "Cast session suspended, reason=$reason")
    }
    /**
     * Unlike resumeLocalPlayback, there is no seek: ExoPlayer resumes from its own current
     * position.
     */
    override fun onSessionEnded(session: CastSession, error: Int) {
        Log.d("CastPlayer", "Cast session ended, error=$error. Resuming local playback.")
        isCastingState.value = false
        remoteMediaClientState.value = null
        
        try {
            exoPlayer.prepare()
            exoPlayer.play()
        } catch (e: Exception) {
            Log.e("CastPlayer", "Failed to resume local playback on session end", e)
        }
        
        isPlayingState.value = true
    }
    override fun onSessionResumeFailed(session: CastSession, error: Int) {
        Log.e("CastPlayer", "Cast session RESUME FAILED, error=$error")
        isCastingState.value = false
        remoteMediaClientState.value = null
        // Only play() is called here, without prepare().
        exoPlayer.play()
        isPlayingState.value = true
    }
}
