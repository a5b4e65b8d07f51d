/*
 * Fetches live categories through XtreamService, using the given base URL and the credentials'
 * username and password.
 */
package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.services.XtreamService
import com.brisarix.player.utils.XtreamCredentials

internal suspend fun loadLiveCategories(
    xtreamService: XtreamService,
    baseUrl: String, creds: XtreamCredentials
) = xtreamService.fetchLiveCategories(baseUrl, creds.username, creds.password)
