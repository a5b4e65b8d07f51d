/*
 * Wraps composable content in MaterialTheme with a dark color scheme built from NetflixColors and
 * with NetflixTypography, and sets the host window's status bar except in edit-mode previews. The
 * window code runs inside SideEffect, so it is applied after each successful composition.
 */
package com.brisarix.player.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Gold-family fills carry black content, and any slot not named here keeps the darkColorScheme
 * default.
 */
private val NetflixDarkColorScheme = darkColorScheme(
    primary = NetflixColors.Gold,
    onPrimary = Color.Black,

    secondary = NetflixColors.GoldDark,
    onSecondary = Color.Black,

    tertiary = NetflixColors.GoldLight,
    onTertiary = Color.Black,

    background = NetflixColors.Background,
    onBackground = NetflixColors.TextPrimary,

    surface = NetflixColors.Surface,
    onSurface = NetflixColors.TextPrimary,
    surfaceVariant = NetflixColors.SurfaceLight,
    onSurfaceVariant = NetflixColors.TextSecondary,

    error = NetflixColors.Error,
    onError = Color.White,

    outline = NetflixColors.Border,
)

@Composable
fun PrincePlayerTheme(content: @Composable () -> Unit) {
    val view = LocalView.current
    if (!view.isInEditMode) {
        SideEffect {
            // Requires the view's context to be an Activity, because any other context makes this
            // cast throw.
            val window = (view.context as Activity).window
            // False asks for light status-bar icons, which stay readable over the dark background
            // behind the transparent bar.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false
            // Fully transparent status bar
            window.statusBarColor = android.graphics.Color.TRANSPARENT
        }
    }

    MaterialTheme(
        colorScheme = NetflixDarkColorScheme,
        typography = NetflixTypography,
        content = content
    )
}
