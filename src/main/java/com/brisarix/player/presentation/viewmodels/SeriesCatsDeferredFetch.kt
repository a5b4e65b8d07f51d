/*
 * Stores the server URL and credentials so that series categories are fetched only when the object
 * is invoked, not when it is built.
 */
package com.brisarix.player.presentation.viewmodels

import com.brisarix.player.data.services.XtreamService
import com.brisarix.player.utils.XtreamCredentials

internal class SeriesCatsDeferredFetch(
    private val xtreamService: XtreamService,
    private val baseUrl: String,
    private val creds: XtreamCredentials
) {
    suspend operator fun invoke() = xtreamService.fetchSeriesCategories(baseUrl, creds.username, creds.password)
}
