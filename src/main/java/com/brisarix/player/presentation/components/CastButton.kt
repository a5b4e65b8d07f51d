/*
 * Embeds the Cast framework's media route button, a classic Android View, in Compose through
 * AndroidView, placed at the top-start of a Box that takes the caller's modifier.
 */
package com.brisarix.player.presentation.components

import android.content.Context
import android.view.ContextThemeWrapper
import androidx.appcompat.R
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.framework.CastButtonFactory

@Composable
fun CastButton(
    modifier: Modifier = Modifier,
    color: Color = Color.White
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // The factory runs when the view is first created, not on every recomposition, so the
        // button is built and set up once. MediaRouteButton reads AppCompat theme attributes, so
        // it is built on a context wrapped in an AppCompat theme.
        AndroidView(
            factory = { context ->
                val wrappedContext = ContextThemeWrapper(context, R.style.Theme_AppCompat_NoActionBar)
                
                MediaRouteButton(wrappedContext).apply {
                    // Links the button to the Cast framework's route selector so that a tap opens
                    // the cast device chooser.
                    CastButtonFactory.setUpMediaRouteButton(context, this)
                }
            },
            modifier = Modifier.padding(8.dp)
        )
    }
}
