/*
 * Declares the Retrofit endpoints the app calls. The Xtream methods take a complete request URL
 * through @Url, so each caller builds the address and query string itself. getLiveChannels hands
 * back the raw body as a String, while the others have Retrofit convert it into lists of category
 * or channel models. The api.php methods post a body to a path relative to the client's base URL.
 * Each selects its operation through an action query whose default already names it, so callers
 * usually pass only the body.
 */
package com.brisarix.player.data.api

import com.brisarix.player.data.models.CategoryModel
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.DeletePlaylistRequest
import com.brisarix.player.data.models.DeviceInfoRequest
import com.brisarix.player.data.models.DeviceStatusResponse
import com.brisarix.player.data.models.MacRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {

    // ==================== Xtream API ====================

    @GET
    suspend fun getLiveChannels(@Url url: String): Response<String>

    @GET
    suspend fun getVodCategories(@Url url: String): Response<List<CategoryModel>>

    @GET
    suspend fun getVodStreams(@Url url: String): Response<List<ChannelModel>>

    @GET
    suspend fun getSeriesCategories(@Url url: String): Response<List<CategoryModel>>

    @GET
    suspend fun getSeries(@Url url: String): Response<List<ChannelModel>>

    // ==================== api.php ====================

    // Device status check
    @POST("api.php")
    suspend fun checkDeviceStatus(
        @Query("action") action: String = "check",
        @Body request: DeviceInfoRequest
    ): Response<DeviceStatusResponse>

	@POST("api.php")
	suspend fun getRemoteConfig(
		@Query("action") action: String = "get_config",
		@Body request: MacRequest
	): Response<Map<String, @JvmSuppressWildcards Any>>

    @POST("api.php")
    suspend fun getM3UPlaylists(
        @Query("action") action: String = "get_m3u",
        @Body request: MacRequest
    ): Response<Map<String, @JvmSuppressWildcards Any>>

	@POST("api.php")
	suspend fun deletePlaylist(
		@Query("action") action: String = "delete_playlist",
		@Body request: DeletePlaylistRequest
	): Response<Map<String, @JvmSuppressWildcards Any>>

	@POST("api.php")
	suspend fun setOffline(
		@Query("action") action: String = "set_offline",
		@Body request: MacRequest
	): Response<Map<String, @JvmSuppressWildcards Any>>

}
