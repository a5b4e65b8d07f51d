/*
 * Turns a failed account-info load into the home screen's error state through the shared
 * HomeViewModel. A fatal failure first clears sync data, the cache, the sync-completed flag and
 * in-memory state, then shows the session-expired title and message. A non-fatal failure shows the
 * connection-failure text, but only when the message matches.
 */
package com.brisarix.player.presentation.viewmodels

import android.app.Application

/**
 * AccountErrorBlock
 * 
 * One-shot block used by loadAccountInfo.
 * Handles session expiry and connection error scenarios.
 */
internal class AccountErrorBlock(
    private val isFatal: Boolean,
    private val msg: String,
    private val viewModel: HomeViewModel
) {
    fun run() {
        when {
            isFatal -> {
                viewModel.userPrefsRepo.clearSyncData()
                viewModel.cacheManager.clearCache()
                viewModel.userPrefsRepo.setSyncCompleted(false)
                viewModel.clearInMemoryState()
                val title = viewModel.getApplication<Application>().getString(com.brisarix.player.R.string.error_session_expired_title)
                val body = viewModel.getApplication<Application>().getString(com.brisarix.player.R.string.error_session_expired_msg)
                viewModel._uiState.value = HomeUiState.Error("$title\n$body")
            }
            // The match is a case-sensitive substring test. A non-fatal message matching neither
            // pattern leaves the UI state untouched.
            msg.contains("unable to resolve host") || msg.contains("connect") -> {
                val title = viewModel.getApplication<Application>().getString(com.brisarix.player.R.string.error_connection_failed_title)
                val body = viewModel.getApplication<Application>().getString(com.brisarix.player.R.string.error_connection_failed_msg)
                viewModel._uiState.value = HomeUiState.Error("$title\n$body")
            }
        }
    }
}
