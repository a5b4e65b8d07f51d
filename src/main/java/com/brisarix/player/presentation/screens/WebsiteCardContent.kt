/*
 * Shows a card that opens the site by starting an ACTION_VIEW intent from the context passed in.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.brisarix.player.R

@Composable
internal fun WebsiteCardContent(context: android.content.Context) {
    MobileSettingsCard(
        title = stringResource(R.string.visit_website), 
        subtitle = "media-site.example/", 
        icon = Icons.Default.Language, 
        onClick = { try { context.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("https://media-site.example/"))) } catch (_: android.content.ActivityNotFoundException) {} }
    )
}
