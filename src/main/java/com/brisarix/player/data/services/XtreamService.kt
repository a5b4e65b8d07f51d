/*
 * Calls a server's player_api.php endpoint through a shared OkHttp client and turns the JSON
 * replies into Kotlin maps and lists. authenticate validates the account from the user_info block
 * and throws XtreamSubscriptionException for refused, inactive or expired accounts. The list
 * fetchers go through fetchAction, which parses a top-level array element by element with
 * parseJsonArrayStreaming and parseJsonObject. The Flow variants go through streamAction, which
 * emits each element as it is parsed. The info and EPG calls read the whole body and convert it
 * with the toMap and toList extensions, and every network call runs on Dispatchers.IO.
 */
package com.brisarix.player.data.services

import android.util.JsonReader
import android.util.JsonToken
import android.util.Log
import com.brisarix.player.data.api.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.URLEncoder

class XtreamService {
    
    /**
     * client is a getter, so each access reads RetrofitClient.okHttpClient again rather than
     * keeping a copy in this class.
     */
    companion object {
        // Use RetrofitClient's shared OkHttpClient
        private val client get() = RetrofitClient.okHttpClient

        // Credentials go into query strings, so characters such as & # % are percent-encoded.
        private fun String.urlEncoded(): String = URLEncoder.encode(this, "UTF-8")
    }

    /**
     * Returns the whole top-level JSON object as a map, but only when it holds a user_info object
     * that passes the auth, status and expiry checks; otherwise it throws a subscription exception
     * or an IOException.
     */
    suspend fun authenticate(baseUrl: String, username: String, password: String): Map<String, Any> = withContext(Dispatchers.IO) {
        // toHttpUrlOrNull gives null for text OkHttp cannot parse as an http or https URL, such as
        // a host with no scheme, and that case is turned into an IOException.
        val httpUrl = baseUrl.toHttpUrlOrNull() ?: throw IOException("Invalid Base URL: $baseUrl")
        val urlBuilder = httpUrl.newBuilder()
        // Unlike the other calls in this class, this URL is built with HttpUrl's builder, and
        // addQueryParameter encodes the username and password itself, so urlEncoded is not used
        // here.
        urlBuilder.addPathSegments("player_api.php")
        urlBuilder.addQueryParameter("username", username)
        urlBuilder.addQueryParameter("password", password)
        
        val finalUrl = urlBuilder.build()
        // Logs httpUrl, the base URL, rather than finalUrl, so the credentials in the query string
        // do not reach the log.
        Log.d("XtreamService", "Authenticating: $httpUrl")
        
        var lastException: Exception? = null
        
        try {
            Log.d("XtreamService", "Sending authentication request...")
            val request = Request.Builder()
                .url(finalUrl)
                .header("Accept", "*/*")
                .build()

            val response = client.newCall(request).execute()
            
            // A non-2xx status is only logged; the body is still parsed below, and the code
            // decides the outcome only when no user_info object is found. peekBody copies at most
            // 2048 bytes without consuming the body, so string() below still reads it in full.
            if (!response.isSuccessful) {
                val errorBody = response.peekBody(2048).string()
                Log.e("XtreamService", "Non-2xx response during auth [${response.code}]: $errorBody")
            }
            
            val bodyString = response.body?.string() ?: ""
            
            if (bodyString.isNotEmpty()) {
                // A body that is not a JSON object is swallowed by the JSONException catch and
                // falls through to the status-code check; any other exception propagates to the
                // outer catch.
                try {
                    val jsonObj = JSONObject(bodyString)
                    if (jsonObj.has("user_info")) {
                         val userInfo = jsonObj.getJSONObject("user_info")
                         val auth = userInfo.optString("auth")
                         // optString gives "" when auth is missing, so only an explicit "0" fails
                         // here; a numeric 0 is also rendered as "0".
                         if (auth == "0") throw XtreamSubscriptionException("Authentication failed (auth=0)", null)
                         
                         val status = userInfo.optString("status")
                         // exp_date is preferred and expiry is the fallback; an empty value or the
                         // text "null" counts as absent, leaving expDate null.
                         val expDate = userInfo.optString("exp_date").takeIf { !it.isNullOrEmpty() && it != "null" }
                                        ?: userInfo.optString("expiry").takeIf { !it.isNullOrEmpty() && it != "null" }
                         
                          // The comparison is exact and case-sensitive, so a missing status
                          // (optString gives "") or "active" in lower case is rejected.
                          if (status != "Active" && status != "Trial") {
                              throw XtreamSubscriptionException("Account Status: $status (Expired)", expDate)
                          }

                          if (expDate != null && expDate.all { it.isDigit() }) {
                              // The date is read as Unix seconds with one day of grace: for
                              // exp_date 1700000000 the account fails once the clock passes
                              // 1700000000000 + 86400000 ms. A value of 0 is treated as no expiry,
                              // and a digit string too long for Long throws NumberFormatException,
                              // which is only logged.
                              try {
                                  val expMillis = expDate.toLong()
                                  if (expMillis > 0 && System.currentTimeMillis() > expMillis * 1000 + 86400000) {
                                      throw XtreamSubscriptionException("Subscription Date Expired (Client Check)", expDate)
                                  }
                              } catch (e: XtreamSubscriptionException) {
                                  // Rethrown before the generic catch below so that an expired
                                  // date is not swallowed as a parsing problem.
                                  throw e
                              } catch (e: Exception) {
                                  Log.e("XtreamService", "Date check failed: ${e.message}")
                              }
                          }

                          // The returned map holds every top-level key of the reply, not just
                          // user_info.
                          return@withContext jsonObj.toMap()
                    }
                } catch (e: JSONException) {
                    /* ignore */
                } catch (e: Exception) { throw e }
            }
            
            // Only 401, 403 and 404 are mapped; any other code, or a 2xx reply without user_info,
            // closes the response and reaches the generic IOException at the end.
            when (response.code) {
                401 -> throw XtreamSubscriptionException("Authentication Failed (401)", null)
                403 -> throw XtreamSubscriptionException("Access Denied (403) - Check Subscription/IP", null)
                404 -> throw IOException("Server API not found (404)")
            }
            
            response.close()
        } catch (e: Exception) {
            Log.e("XtreamService", "Auth error: ${e.message}")
            // Subscription errors leave immediately; anything else is kept and thrown after the
            // try block.
            if (e is XtreamSubscriptionException) throw e
            lastException = e
        }

        // lastException is null when the request finished without an exception but produced no
        // accepted reply.
        throw lastException ?: IOException("Connection failed. Please check URL and Internet.")
    }

    /**
     * These list fetchers all delegate to fetchAction, so they return at most 50000 items and give
     * an empty list on any URL, network, status or parse failure, which callers cannot tell apart
     * from an empty catalogue.
     */
    suspend fun fetchLiveStreams(baseUrl: String, username: String, password: String): List<Any> = 
        fetchAction(baseUrl, username, password, "get_live_streams")
        
    suspend fun fetchVodStreams(baseUrl: String, username: String, password: String): List<Any> = 
        fetchAction(baseUrl, username, password, "get_vod_streams")
        
    suspend fun fetchSeries(baseUrl: String, username: String, password: String): List<Any> = 
        fetchAction(baseUrl, username, password, "get_series")
        
    // Category Fetchers
    suspend fun fetchLiveCategories(baseUrl: String, username: String, password: String): List<Any> = 
        fetchAction(baseUrl, username, password, "get_live_categories")

    suspend fun fetchVodCategories(baseUrl: String, username: String, password: String): List<Any> = 
        fetchAction(baseUrl, username, password, "get_vod_categories")

    suspend fun fetchSeriesCategories(baseUrl: String, username: String, password: String): List<Any> = 
        fetchAction(baseUrl, username, password, "get_series_categories")

    // Category Content Fetchers
    suspend fun fetchLiveStreamsByCategory(baseUrl: String, username: String, password: String, categoryId: String): List<Any> = 
        fetchAction(baseUrl, username, password, "get_live_streams&category_id=$categoryId")

    /**
     * The category id is appended to the action text, so it reaches the query as its own
     * parameter: action get_vod_streams with id 12 gives
     * ...&action=get_vod_streams&category_id=12.
     */
    suspend fun fetchVodStreamsByCategory(baseUrl: String, username: String, password: String, categoryId: String): List<Any> = 
        fetchAction(baseUrl, username, password, "get_vod_streams&category_id=$categoryId")

    suspend fun fetchSeriesByCategory(baseUrl: String, username: String, password: String, categoryId: String): List<Any> = 
        fetchAction(baseUrl, username, password, "get_series&category_id=$categoryId")
        
    /**
     * Reads the full body and converts it with toMap; a non-2xx reply, a network error or a body
     * that is not a JSON object all end in an empty map. The Connection: close header asks the
     * server to close the connection after this response.
     */
    suspend fun fetchMovieInfo(baseUrl: String, username: String, password: String, vodId: String): Map<String, Any> = withContext(Dispatchers.IO) {
        val actionUrl = "$baseUrl/player_api.php?username=${username.urlEncoded()}&password=${password.urlEncoded()}&action=get_vod_info&vod_id=$vodId"
        try {
            val request = Request.Builder()
                .url(actionUrl)
                .header("Connection", "close")
                .build()

            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    val body = response.body?.string() ?: ""
                    return@withContext JSONObject(body).toMap()
                }
            }
        } catch (e: Exception) {
        }
        // Reached when the status was not successful or an exception was swallowed above.
        return@withContext emptyMap()
    }

    /**
     * Works like fetchMovieInfo, with the get_series_info action and a series_id parameter.
     */
    suspend fun fetchSeriesInfo(baseUrl: String, username: String, password: String, seriesId: String): Map<String, Any> = withContext(Dispatchers.IO) {
        val actionUrl = "$baseUrl/player_api.php?username=${username.urlEncoded()}&password=${password.urlEncoded()}&action=get_series_info&series_id=$seriesId"
        try {
            val request = Request.Builder()
                .url(actionUrl)
                .header("Connection", "close")
                .build()

            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    val body = response.body?.string() ?: ""
                    return@withContext JSONObject(body).toMap()
                }
            }
        } catch (e: Exception) {
        }
        return@withContext emptyMap()
    }

    /**
     * Expects epg_listings to be an object keyed by stream id, each value an array of events. A
     * 2xx reply without that key gives an empty map, and one where epg_listings is not an object
     * throws inside the try, which also ends in an empty map.
     */
    suspend fun fetchAllEpg(baseUrl: String, username: String, password: String): Map<String, List<Map<String, Any>>> = withContext(Dispatchers.IO) {
        val actionUrl = "$baseUrl/player_api.php?username=${username.urlEncoded()}&password=${password.urlEncoded()}&action=get_simple_data_table"
        try {
            val request = Request.Builder().url(actionUrl).build()
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    val body = response.body?.string() ?: ""
                    val json = JSONObject(body)
                    val fullEpgMap = mutableMapOf<String, List<Map<String, Any>>>()
                    
                    if (json.has("epg_listings")) {
                        val listings = json.getJSONObject("epg_listings")
                        val keys = listings.keys()
                        while (keys.hasNext()) {
                            val streamId = keys.next()
                            val eventsArray = listings.getJSONArray(streamId)
                            // toList turns each event object into a map, and filterIsInstance
                            // drops any element that is not a map.
                            fullEpgMap[streamId] = eventsArray.toList().filterIsInstance<Map<String, Any>>()
                        }
                    }
                    return@withContext fullEpgMap
                }
            }
        } catch (e: Exception) {
            Log.e("XtreamService", "Error fetching All EPG: ${e.message}")
        }
        return@withContext emptyMap()
    }

    /**
     * Here epg_listings is read as an array, not the keyed object fetchAllEpg expects; limit is
     * sent as given, defaulting to 4.
     */
    suspend fun fetchShortEpg(baseUrl: String, username: String, password: String, streamId: String, limit: Int = 4): List<Map<String, Any>> = withContext(Dispatchers.IO) {
        // Action specific fetch: get_short_epg
        val actionUrl = "$baseUrl/player_api.php?username=${username.urlEncoded()}&password=${password.urlEncoded()}&action=get_short_epg&stream_id=$streamId&limit=$limit"
        try {
            val request = Request.Builder().url(actionUrl).build()
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    val body = response.body?.string() ?: ""
                    val json = JSONObject(body)
                    if (json.has("epg_listings")) {
                        val arr = json.getJSONArray("epg_listings")
                        return@withContext arr.toList().filterIsInstance<Map<String, Any>>()
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("XtreamService", "Error fetching EPG: ${e.message}")
        }
        return@withContext emptyList()
    }

    /**
     * These Flow fetchers are cold: each collection of the returned flow sends a new request
     * through streamAction.
     */
    fun fetchLiveStreamsFlow(baseUrl: String, username: String, password: String): Flow<Map<String, Any>> {
        return streamAction(baseUrl, username, password, "get_live_streams")
    }

    fun fetchVodStreamsFlow(baseUrl: String, username: String, password: String): Flow<Map<String, Any>> {
        return streamAction(baseUrl, username, password, "get_vod_streams")
    }

    fun fetchSeriesFlow(baseUrl: String, username: String, password: String): Flow<Map<String, Any>> {
        return streamAction(baseUrl, username, password, "get_series")
    }

    // Real Streaming implementation using Flow
    private fun streamAction(baseUrl: String, username: String, password: String, action: String): Flow<Map<String, Any>> = flow {
        // Built inside the flow block, so the URL is assembled and the request sent only when a
        // collector starts.
        val actionUrl = "$baseUrl/player_api.php?username=${username.urlEncoded()}&password=${password.urlEncoded()}&action=$action"
        Log.d("XtreamService", "Starting Stream: $action")
        
        try {
            // The response stays open for the whole flow collection and is closed manually in finally
            val request = Request.Builder().url(actionUrl).build()
            // execute blocks, which flowOn(Dispatchers.IO) below moves off the collector's
            // dispatcher.
            val response = client.newCall(request).execute()
            
            if (!response.isSuccessful) {
                response.close()
                throw IOException("Server returned ${response.code}")
            }
            
            // The body is read as a stream rather than a string, so elements are parsed and
            // emitted while later bytes are still arriving.
            val body = response.body?.source() ?: throw IOException("Empty body")
            val reader = JsonReader(body.inputStream().reader())
            
            try {
                // The reply must be a top-level array whose elements are objects; anything else
                // makes JsonReader throw, which is logged and rethrown.
                reader.beginArray()
                while (reader.hasNext()) {
                    val item = parseJsonObject(reader)
                    // emit suspends until the collector has handled the item; if the collector
                    // cancels, emit throws, and the finally block still closes the reader and
                    // response.
                    emit(item)
                }
                // Drain remaining elements
                while (reader.hasNext()) {
                    reader.skipValue()
                }
                reader.endArray()
            } catch (e: Exception) {
                // Rethrown, so a cancelled collector or a list cut off mid-stream does not end the
                // flow as if it were complete.
                Log.e("XtreamService", "Stream parse error ($action): ${e.message}")
                throw e
            } finally {
                // The finally block runs on normal end, error and cancellation alike, so the open
                // response is released in each case.
                reader.close()
                response.close()
                Log.d("XtreamService", "Stream Closed: $action")
            }
        } catch (e: Exception) {
            // A parse error rethrown by the inner catch passes through here too, so it is logged
            // twice before reaching the collector.
            Log.e("XtreamService", "Stream connection error ($action): ${e.message}")
            throw e
        }
    }.flowOn(Dispatchers.IO)

    // Streaming implementation to keep memory use low
    private suspend fun fetchAction(baseUrl: String, username: String, password: String, action: String): List<Any> = withContext(Dispatchers.IO) {
        // Every failure path below ends in an empty list: a non-2xx status throws inside use and
        // is caught by the outer catch, and a parse error is caught by the inner one.
        val actionUrl = "$baseUrl/player_api.php?username=${username.urlEncoded()}&password=${password.urlEncoded()}&action=$action"
        
        try {
            val request = Request.Builder()
                .url(actionUrl)
                .build()

            val response = client.newCall(request).execute()
            
            response.use { resp ->
                if (!resp.isSuccessful) throw IOException("Action $action failed: ${resp.code}")
                
                // use still closes the response on this early return for a null body.
                val body = resp.body?.source() ?: return@withContext emptyList<Any>()
                // STREAM PARSING: Avoid .string() for large lists to prevent OOM
                return@withContext try {
                    val reader = JsonReader(body.inputStream().reader())
                    // parseJsonArrayStreaming rethrows on a truncated or malformed array, so such
                    // a reply becomes an empty list rather than a partial one.
                    val result = parseJsonArrayStreaming(reader)
                    reader.close()
                    result
                } catch (e: Exception) {
                    Log.e("XtreamService", "JSON parse error for $action: ${e.message}")
                    emptyList()
                }
            }
        } catch (e: Exception) {
            return@withContext emptyList()
        }
    }

    /**
     * Collects at most 50000 objects; with 60000 elements the first 50000 are parsed and the
     * remaining 10000 skipped with skipValue, so endArray still finds the closing bracket.
     */
    private fun parseJsonArrayStreaming(reader: JsonReader): List<Map<String, Any>> {
        val result = mutableListOf<Map<String, Any>>()
        try {
            reader.beginArray()
            while (reader.hasNext() && result.size < 50000) { // Up to 50k items
                val mapObj = parseJsonObject(reader)
                result.add(mapObj)
            }
            // Drain phase: skip the remaining elements in the array
            while (reader.hasNext()) {
                reader.skipValue()
            }
            reader.endArray()
        } catch (e: Exception) {
            // A list cut off partway is an error, not a shorter list.
            Log.e("XtreamService", "Streaming parse error: ${e.message}")
            throw e
        }
        return result
    }

    /**
     * Builds a flat map from one object: nested objects and arrays are skipped by the else branch
     * and their keys are left out. Numbers come back as Double, so an id of 42 is stored as 42.0,
     * and JSON null is stored as an empty string.
     */
    private fun parseJsonObject(reader: JsonReader): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName()
            val type = reader.peek()
            when (type) {
                JsonToken.STRING -> map[name] = reader.nextString()
                JsonToken.NUMBER -> {
                    val raw = reader.nextString() // Read as string to avoid immediate Double cast issues
                    map[name] = raw.toDoubleOrNull() ?: raw
                }
                JsonToken.BOOLEAN -> map[name] = reader.nextBoolean()
                JsonToken.NULL -> {
                    reader.nextNull()
                    map[name] = "" // Empty string for nulls
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()
        return map
    }

    /**
     * Converts recursively, keeping org.json's value types: numbers may be Integer, Long or
     * Double, and a JSON null stays as JSONObject.NULL, unlike parseJsonObject, which stores an
     * empty string.
     */
    private fun JSONObject.toMap(): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        val keys = this.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = this.get(key)
            when (value) {
                is JSONObject -> map[key] = value.toMap()
                is JSONArray -> map[key] = value.toList()
                else -> map[key] = value
            }
        }
        return map
    }

    /**
     * Walks the array in index order and converts nested arrays and objects recursively, so the
     * list keeps the JSON element order.
     */
    private fun JSONArray.toList(): List<Any> {
        val result = mutableListOf<Any>()
        for (i in 0 until this.length()) {
            val value = this.get(i)
            when (value) {
                is JSONArray -> result.add(value.toList())
                is JSONObject -> result.add(value.toMap())
                else -> result.add(value)
            }
        }
        return result
    }
}
