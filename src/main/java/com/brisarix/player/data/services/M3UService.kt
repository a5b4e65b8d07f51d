/*
 * Downloads a playlist over the shared OkHttp client on the IO dispatcher and hands the text to
 * M3UParser. One lazily built instance is shared.
 */
package com.brisarix.player.data.services

import com.brisarix.player.data.api.RetrofitClient
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.utils.M3UParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.IOException

/** Downloads a plain M3U playlist and parses it into channels, movies and series. */
class M3UService {

    suspend fun fetchAndParse(url: String): List<ChannelModel> = withContext(Dispatchers.IO) {
        val request = Request.Builder().url(url).build()
        // use closes the response even when the status check throws; a non-success code becomes an
        // IOException.
        RetrofitClient.okHttpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Playlist download failed: ${response.code}")
            // A missing body is parsed as empty text.
            M3UParser.parse(response.body?.string() ?: "")
        }
    }

    companion object {
        @Volatile
        private var INSTANCE: M3UService? = null

        /**
         * The lock is taken only while no instance exists, and the second check stops two threads
         * from each building one.
         */
        fun getInstance(): M3UService =
            INSTANCE ?: synchronized(this) { INSTANCE ?: M3UService().also { INSTANCE = it } }
    }
}
