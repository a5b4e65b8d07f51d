/*
 * Fetches VOD categories from the Xtream service, passing the base URL plus the credentials'
 * username and password.
 */
package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.services.XtreamService
import com.brisarix.player.utils.XtreamCredentials

internal suspend fun loadVodCategories(
    service: XtreamService,
    baseUrl: String,
    creds: XtreamCredentials,
) = service.fetchVodCategories(baseUrl, creds.username, creds.password)
