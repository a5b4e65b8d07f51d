/*
 * Rebuilds the home screen data from local storage, taking one of two paths depending on whether
 * Xtream credentials exist. Without credentials it reads everything from cacheManager, or sets
 * Empty when nothing is cached. With credentials it reads recent rows from the account database
 * for that username. Both paths share the cached EPG, category maps and subscription status,
 * derive the same row lists off the main thread, and then hand them to an apply function on the
 * main dispatcher.
 */
package com.brisarix.player.presentation.viewmodels

import android.app.Application
import com.brisarix.player.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

internal suspend fun HomeViewModel.refreshDataRoutine() = coroutineScope {
        val creds = getXtreamCreds()?.first
        
        if (creds == null) {
            // With no credentials, content can come only from the cache; if the cache holds
            // nothing, the screen goes Empty.
            if (cacheManager.hasCachedData()) {
                val cachedLive = cacheManager.getLiveChannels()
                val cachedMovies = cacheManager.getMovies()
                val cachedSeries = cacheManager.getSeries()
                val cachedProgrammes = cacheManager.getEpgMap()
                val status = subscriptionService.lastStatus
                
                val cachedLiveCatMap = cacheManager.getCategoryMap("live")
                val cachedMovieCatMap = cacheManager.getCategoryMap("movie")
                val cachedSeriesCatMap = cacheManager.getCategoryMap("series")
                
                val app = getApplication<Application>()
                val allRaw = app.getString(R.string.all)
                
                // A non-empty cached category map wins; otherwise category ids are collected from
                // the items themselves, so ids 5, 2, null, 5 become 2, 5 after dropping nulls and
                // duplicates and sorting.
                val finalLiveCategories = if (cachedLiveCatMap.isNotEmpty()) cachedLiveCatMap.keys.sorted() 
                                         else cachedLive.mapNotNull { it.categoryId }.distinct().sorted()
                val finalMovieCategories = if (cachedMovieCatMap.isNotEmpty()) cachedMovieCatMap.keys.sorted()
                                            else cachedMovies.mapNotNull { it.categoryId }.distinct().sorted()
                val finalSeriesCategories = if (cachedSeriesCatMap.isNotEmpty()) cachedSeriesCatMap.keys.sorted()
                                             else cachedSeries.mapNotNull { it.categoryId }.distinct().sorted()
                
                // Recommended is a random pick of up to 15 rated movies and series, so it differs
                // on every refresh.
                val recommended = (cachedMovies + cachedSeries).filter { !it.rating.isNullOrEmpty() }.shuffled().take(15)
                // The most-watched row is ordered by addedAt, newest first, not by any watch
                // count.
                val mostWatched = (cachedMovies + cachedSeries).sortedByDescending { it.addedAt }.take(15)
                val freshMovies = cachedMovies.sortedByDescending { it.addedAt }.take(20)
                val freshSeries = cachedSeries.sortedByDescending { it.addedAt }.take(20)

                // State is written on the main dispatcher, and the cache path uses the auto-sync
                // variant of the apply call.
                withContext(Dispatchers.Main) {
                    applyRefreshedDataWithAutoSync(
                        cachedProgrammes, cachedLiveCatMap, cachedMovieCatMap, cachedSeriesCatMap,
                        recommended, mostWatched, freshMovies, freshSeries, cachedMovies, cachedSeries,
                        cachedLive, allRaw, finalMovieCategories, finalSeriesCategories, finalLiveCategories, status
                    )
                }
            } else {
                withContext(Dispatchers.Main) {
                    // Demo mode keeps its current state instead of switching to Empty.
                    if (!isDemoMode) _uiState.value = HomeUiState.Empty
                }
            }
        } else {
            val dao = database.accountDataDao()
            // Up to 50 movies, 50 series and 100 live rows are read for this username.
            val dbMovies = dao.getRecentAdded(creds.username, "movie", 50).map { it.toModel() }
            val dbSeries = dao.getRecentAdded(creds.username, "series", 50).map { it.toModel() }
            val dbLive = dao.getRecentAdded(creds.username, "live", 100).map { it.toModel() }

            val cachedProgrammes = cacheManager.getEpgMap()
            val status = subscriptionService.lastStatus

            val cachedLiveCatMap = cacheManager.getCategoryMap("live")
            val cachedMovieCatMap = cacheManager.getCategoryMap("movie")
            val cachedSeriesCatMap = cacheManager.getCategoryMap("series")

            val app = getApplication<Application>()
            val allRaw = app.getString(R.string.all)
            // Same rule as the cache path, but fallback ids come only from the 100 live rows
            // loaded above, so categories absent from those rows are not listed.
            val finalLiveCategories = if (cachedLiveCatMap.isNotEmpty()) {
                cachedLiveCatMap.keys.sorted()
            } else {
                dbLive.mapNotNull { it.categoryId }.distinct().sorted()
            }
            val finalMovieCategories = if (cachedMovieCatMap.isNotEmpty()) {
                cachedMovieCatMap.keys.sorted()
            } else {
                dbMovies.mapNotNull { it.categoryId }.distinct().sorted()
            }
            val finalSeriesCategories = if (cachedSeriesCatMap.isNotEmpty()) {
                cachedSeriesCatMap.keys.sorted()
            } else {
                dbSeries.mapNotNull { it.categoryId }.distinct().sorted()
            }

            val recommended = (dbMovies + dbSeries).filter { !it.rating.isNullOrEmpty() }.shuffled().take(15)
            val mostWatched = (dbMovies + dbSeries).sortedByDescending { it.addedAt }.take(15)
            // Unlike the cache path, these are not re-sorted here; they keep the order
            // getRecentAdded returned.
            val freshMovies = dbMovies.take(20)
            val freshSeries = dbSeries.take(20)

            withContext(Dispatchers.Main) {
                applyRefreshedDataWithStatus(
                    cachedProgrammes, cachedLiveCatMap, cachedMovieCatMap, cachedSeriesCatMap,
                    recommended, mostWatched, freshMovies, freshSeries, dbMovies, dbSeries,
                    dbLive, allRaw, finalMovieCategories, finalSeriesCategories, finalLiveCategories, status
                )
            }
        }
    }
