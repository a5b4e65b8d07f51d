/*
 * Supplies a second set of color names, each bound when the object initializes to a NetflixColors
 * value, so changing a NetflixColors entry changes every PrinceColors name that reads it. Several
 * names share one source: Primary, Gold, Accent, NeonMagenta and NeonPurple all resolve to
 * NetflixColors.Gold, so none of them can differ from the others unless it is rebound here. The
 * camelCase getters at the end re-read the PascalCase properties on each access and add no new
 * colors.
 */
package com.brisarix.player.ui.theme

/**
 * Modern IPTV Player color palette — Netflix-inspired dark with gold accent.
 *
 * Every color here is an alias of a color in [NetflixColors].
 */
object PrinceColors {
    // Primary
    val Gold = NetflixColors.Gold
    val Primary = NetflixColors.Gold
    val DarkGold = NetflixColors.GoldDark

    // Backgrounds
    val Background = NetflixColors.Background
    val Surface = NetflixColors.Surface
    /**
     * SurfaceGlass and GlassBackground both take the Overlay value, black with 0x99 alpha, so
     * content behind them stays partly visible.
     */
    val SurfaceGlass = NetflixColors.Overlay

    // Legacy aliases
    val DarkGray = NetflixColors.Background
    val MediumGray = NetflixColors.Surface
    val LightGray = NetflixColors.SurfaceLight

    // Text
    val TextGray = NetflixColors.TextSecondary
    val White = NetflixColors.TextPrimary

    // Accents
    val Red = NetflixColors.Error
    val Green = NetflixColors.Success
    val FocusBorder = NetflixColors.FocusBorder
    val FocusGlow = NetflixColors.FocusGlow
    val GlassBorder = NetflixColors.Border

    // Error
    val Error = NetflixColors.Error

    // Neon accents
    val NeonCyan = NetflixColors.Info
    val NeonMagenta = NetflixColors.Gold
    val LightGold = NetflixColors.GoldLight

    // Aliases
    val Accent = NetflixColors.Gold
    val BackgroundDark = NetflixColors.Background
    val TextPrimary = NetflixColors.TextPrimary
    val TextSecondary = NetflixColors.TextSecondary
    val TextTertiary = NetflixColors.TextMuted
    val GlassBackground = NetflixColors.Overlay
    val Success = NetflixColors.Success
    val Warning = NetflixColors.Warning
    val Info = NetflixColors.Info
    val LiveRed = NetflixColors.LiveRed

    // Gradients
    val BackgroundGradientStart = NetflixColors.SurfaceDark
    val BackgroundGradientEnd = NetflixColors.Background
    val NeonGreen = NetflixColors.Success
    val NeonPurple = NetflixColors.Gold

    // The screens read these under camelCase names
    val backgroundDark @JvmName("backgroundDarkAlias") get() = BackgroundDark
    val textPrimary @JvmName("textPrimaryAlias") get() = TextPrimary
    val textSecondary @JvmName("textSecondaryAlias") get() = TextSecondary
    val textTertiary @JvmName("textTertiaryAlias") get() = TextTertiary
    val warning @JvmName("warningAlias") get() = Warning
    val glassBackground @JvmName("glassBackgroundAlias") get() = GlassBackground
    val glassBorder @JvmName("glassBorderAlias") get() = GlassBorder
    val neonCyan @JvmName("neonCyanAlias") get() = NeonCyan
    val neonPurple @JvmName("neonPurpleAlias") get() = NeonPurple
}
