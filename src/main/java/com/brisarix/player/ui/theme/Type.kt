/*
 * Supplies the Material 3 Typography for the app's Compose theme. It sets all fifteen text roles
 * (display, headline, title, body and label, each in large, medium and small) to the system
 * sans-serif family and a colour from NetflixColors. Most roles use textPrimary. bodyLarge and
 * bodyMedium use textSecondary. bodySmall and labelSmall use textMuted. PrinceTypography refers to
 * the same Typography object, so either name yields identical styles.
 */
package com.brisarix.player.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Each style carries its own colour, so a Material 3 Text using one of these styles takes that
 * colour rather than the surrounding content colour unless a colour is passed directly. Line
 * height exceeds font size by 4sp in most roles, but by 6sp in bodyLarge (16 to 22) and bodyMedium
 * (14 to 20). headlineSmall and titleLarge are identical at 18sp SemiBold with 22sp lines. Only
 * displayLarge tightens tracking, with -0.5sp letter spacing.
 */
val NetflixTypography = Typography(
    // Display styles
    displayLarge = TextStyle(
        color = NetflixColors.textPrimary,
        fontSize = 48.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.SansSerif,
        letterSpacing = (-0.5).sp,
        lineHeight = 52.sp
    ),
    displayMedium = TextStyle(
        color = NetflixColors.textPrimary,
        fontSize = 36.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.SansSerif,
        letterSpacing = 0.sp,
        lineHeight = 40.sp
    ),
    displaySmall = TextStyle(
        color = NetflixColors.textPrimary,
        fontSize = 28.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.SansSerif,
        letterSpacing = 0.sp,
        lineHeight = 32.sp
    ),
    
    // Headline styles
    headlineLarge = TextStyle(
        color = NetflixColors.textPrimary,
        fontSize = 24.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.SansSerif,
        letterSpacing = 0.sp,
        lineHeight = 28.sp
    ),
    headlineMedium = TextStyle(
        color = NetflixColors.textPrimary,
        fontSize = 20.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.SansSerif,
        letterSpacing = 0.sp,
        lineHeight = 24.sp
    ),
    headlineSmall = TextStyle(
        color = NetflixColors.textPrimary,
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.SansSerif,
        letterSpacing = 0.sp,
        lineHeight = 22.sp
    ),
    
    // Title styles
    titleLarge = TextStyle(
        color = NetflixColors.textPrimary,
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.SansSerif,
        letterSpacing = 0.sp,
        lineHeight = 22.sp
    ),
    titleMedium = TextStyle(
        color = NetflixColors.textPrimary,
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.SansSerif,
        letterSpacing = 0.15.sp,
        lineHeight = 20.sp
    ),
    titleSmall = TextStyle(
        color = NetflixColors.textPrimary,
        fontSize = 14.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.SansSerif,
        letterSpacing = 0.1.sp,
        lineHeight = 18.sp
    ),
    
    // Body styles
    bodyLarge = TextStyle(
        color = NetflixColors.textSecondary,
        fontSize = 16.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.SansSerif,
        letterSpacing = 0.5.sp,
        lineHeight = 22.sp
    ),
    bodyMedium = TextStyle(
        color = NetflixColors.textSecondary,
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.SansSerif,
        letterSpacing = 0.25.sp,
        lineHeight = 20.sp
    ),
    bodySmall = TextStyle(
        color = NetflixColors.textMuted,
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.SansSerif,
        letterSpacing = 0.4.sp,
        lineHeight = 16.sp
    ),
    
    // Label styles
    labelLarge = TextStyle(
        color = NetflixColors.textPrimary,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.SansSerif,
        letterSpacing = 0.1.sp,
        lineHeight = 18.sp
    ),
    labelMedium = TextStyle(
        color = NetflixColors.textPrimary,
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.SansSerif,
        letterSpacing = 0.5.sp,
        lineHeight = 16.sp
    ),
    labelSmall = TextStyle(
        color = NetflixColors.textMuted,
        fontSize = 10.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.SansSerif,
        letterSpacing = 0.5.sp,
        lineHeight = 14.sp
    )
)

// Alias of NetflixTypography
val PrinceTypography = NetflixTypography
