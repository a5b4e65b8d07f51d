/*
 * Shows a read-only app subscription card that joins status and expiry into one subtitle line.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.brisarix.player.R

// UI Components
@Composable
internal fun SubscriptionCardContent(appStatus: String, homeExpiry: String?) {
    MobileSettingsCard(
        title = stringResource(R.string.app_subscription), 
        subtitle = "${stringResource(R.string.status)}: $appStatus | ${stringResource(R.string.expires)}: ${homeExpiry ?: stringResource(R.string.unlimited)}", 
        icon = Icons.Default.VerifiedUser, 
        onClick = { }
    )
}
