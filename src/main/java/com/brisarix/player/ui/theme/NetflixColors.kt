package com.brisarix.player.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Netflix-inspired color palette — modern dark with gold accents.
 *
 * Design principles:
 * - Near-black base
 * - Gold (#FFD700) as the primary accent
 * - Subtle surface layers for visual depth
 */
object NetflixColors {
    // Primary Brand
    val Gold = Color(0xFFFFD700)
    /**
     * GoldDark, GoldLight, Error, LiveRed and NetflixRed are separate vals, so editing one value
     * never changes another that shares it.
     */
    val GoldDark = Color(0xFFB8860B)
    val GoldLight = Color(0xFFFFE135)

    // Background layers
    val Background = Color(0xFF141414)
    val Surface = Color(0xFF181818)
    val SurfaceLight = Color(0xFF232323)
    val SurfaceDark = Color(0xFF0D0D0D)

    // Gradients
    val GradientTop = Color(0x00141414)
    /**
     * Same RGB as GradientTop but opaque, so a GradientTop-to-GradientBottom gradient fades into
     * Background without a hue shift.
     */
    val GradientBottom = Color(0xFF141414)
    /**
     * Alpha 0xE6 is 230/255, about 90% opaque Background.
     */
    val HeroGradient = Color(0xE6141414)

    // Text
    val TextPrimary = Color(0xFFFFFFFF)
    val TextSecondary = Color(0xFFB3B3B3)
    val TextMuted = Color(0xFF808080)
    val TextDisabled = Color(0xFF5A5A5A)

    // Dividers & Borders
    val Divider = Color(0xFF404040)
    val Border = Color(0xFF333333)

    // Semantic
    val Overlay = Color(0x99000000)
    /**
     * Alpha 0x4D is about 30% black, against 0x99 (about 60%) for Overlay.
     */
    val OverlayLight = Color(0x4D000000)
    val Success = Color(0xFF46D369)
    val Warning = Color(0xFFFFB53D)
    val Error = Color(0xFFE50914)
    val ErrorDark = Color(0xFF2A0505)
    val Info = Color(0xFF0080FF)

    // Live
    val LiveRed = Color(0xFFE50914)

    // Progress
    val ProgressGold = Gold
    val ProgressGray = Color(0xFF404040)

    // Card Rating
    val Rating = Color(0xFF46D369)

    // Focus
    val FocusBorder = ProgressGold
    /**
     * Gold at alpha 0x66, about 40% opaque.
     */
    val FocusGlow = Color(0x66FFD700)

    // Shimmer
    val Shimmer = Color(0xFF2A2A2A)
    val ShimmerHighlight = Color(0xFF3A3A3A)

    // Netflix Brand
    val NetflixRed = Color(0xFFE50914)

    // The screens read these under camelCase names
    val gold @JvmName("goldAlias") get() = Gold
    val goldDark @JvmName("goldDarkAlias") get() = GoldDark
    val goldLight @JvmName("goldLightAlias") get() = GoldLight
    val background @JvmName("backgroundAlias") get() = Background
    val surface @JvmName("surfaceAlias") get() = Surface
    val surfaceLight @JvmName("surfaceLightAlias") get() = SurfaceLight
    val textPrimary @JvmName("textPrimaryAlias") get() = TextPrimary
    val textSecondary @JvmName("textSecondaryAlias") get() = TextSecondary
    val textMuted @JvmName("textMutedAlias") get() = TextMuted
    val textDisabled @JvmName("textDisabledAlias") get() = TextDisabled
    val border @JvmName("borderAlias") get() = Border
    val error @JvmName("errorAlias") get() = Error
}
