package com.brisarix.player.data.api

import kotlinx.coroutines.delay
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The app backend's Retrofit clients over [NetworkConfig.SERVER_URLS], and the shared OkHttp
 * client that the Xtream calls use too. The system property "player.server.urls" (comma
 * separated) replaces the server list, so runs and tests reach a server on this machine.
 */
object RetrofitClient {

    private val serverUrls: List<String>
        get() = System.getProperty("player.server.urls")
        ?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.takeIf { it.isNotEmpty() }
        ?: NetworkConfig.SERVER_URLS

    val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(NetworkConfig.CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(NetworkConfig.READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(NetworkConfig.WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            val request = chain.request()
            chain.proceed(
                if (request.header("User-Agent") != null) request
                else request.newBuilder().header("User-Agent", NetworkConfig.USER_AGENTS.first()).build()
            )
        }
        .build()

    private val services = mutableMapOf<String, ApiService>()

    private fun serviceFor(baseUrl: String): ApiService = synchronized(services) {
        services.getOrPut(baseUrl) {
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
        }
    }

    /**
     * Runs [call] against each server in order, each tried 1 + RETRIES_PER_URL times with a
     * growing delay. An HTTP error is an answer and is returned as it is; only when every server
     * is unreachable does this throw an IOException.
     */
    suspend fun <T> tryWithFallback(call: suspend (ApiService) -> T): T {
        var lastError: IOException? = null
        for (url in serverUrls) {
            for (attempt in 0..NetworkConfig.RETRIES_PER_URL) {
                try {
                    return call(serviceFor(url))
                } catch (e: IOException) {
                    lastError = e
                    if (attempt < NetworkConfig.RETRIES_PER_URL) delay(NetworkConfig.RETRY_BASE_DELAY_MS shl attempt)
                }
            }
        }
        throw IOException("All servers unreachable", lastError)
    }

    /** Drops the cached clients and pooled connections, as after an account switch. */
    fun reset() {
        synchronized(services) { services.clear() }
        okHttpClient.connectionPool.evictAll()
    }
}
