package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.services.XtreamService
import com.brisarix.player.utils.XtreamCredentials

internal suspend fun loadLiveCategories(
    service: XtreamService,
    baseUrl: String,
    creds: XtreamCredentials,
) = service.fetchLiveCategories(baseUrl, creds.username, creds.password)
