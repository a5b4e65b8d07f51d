/*
 * Shows a read-only provider subscription card whose subtitle is a localized expiry label followed
 * by the given text.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.brisarix.player.R

@Composable
internal fun ProviderCardContent(providerExpiryFormatted: String) {
    MobileSettingsCard(
        title = stringResource(R.string.provider_subscription), 
        subtitle = "${stringResource(R.string.expires)}: $providerExpiryFormatted", 
        icon = Icons.Default.LiveTv, 
        onClick = { }
    )
}
