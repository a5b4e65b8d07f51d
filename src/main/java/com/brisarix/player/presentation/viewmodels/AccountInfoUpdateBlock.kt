package com.brisarix.player.presentation.viewmodels

/**
 * AccountInfoUpdateBlock
 * 
 * One-shot block used by loadAccountInfo.
 * Updates the subscription info map with Xtream expiry and status.
 */
internal class AccountInfoUpdateBlock(
    private val expiry: String?,
    private val status: String?,
    private val activeCons: String?,
    private val maxCons: String?,
    private val viewModel: HomeViewModel
) {
    fun run() {
        val currentState = viewModel._uiState.value
        val success = currentState as? HomeUiState.Success
        
        // Fallback to lastStatus from the service if the current state has no subscription info
        val existingInfo = success?.subscriptionInfo
            ?: viewModel.subscriptionService.lastStatus 
            ?: emptyMap()
        
        // The literal string "null" counts as missing, so an existing "xtream_expiry" entry is
        // left untouched.
        val formattedExpiry = if (expiry != null && expiry != "null" && expiry.isNotEmpty()) {
            viewModel.formatExpiryDate(expiry)
        } else null
        
        val newInfo = existingInfo.toMutableMap().apply {
            // Null arguments leave existing entries as they are rather than removing them.
            formattedExpiry?.let { put("xtream_expiry", it) }
            status?.let { put("xtream_status", it) }
            activeCons?.let { put("active_cons", it) }
            maxCons?.let { put("max_cons", it) }
            
            val lastStatus = viewModel.subscriptionService.lastStatus
            // lastStatus only fills keys that are still absent, except "expiry", "plan" and
            // "status", which it always overwrites, even over values taken from the UI state.
            lastStatus?.let { status ->
                status.forEach { (key, value) ->
                    if (!containsKey(key) || key == "expiry" || key == "plan" || key == "status") {
                        put(key, value)
                    }
                }
            }
        }
        
        // The subscription service is updated even when the UI state is not Success
        if (success != null) {
            viewModel._uiState.value = success.copy(subscriptionInfo = newInfo)
        }
        viewModel.subscriptionService.updateStatus(newInfo)
    }
}
