/*
 * Immutable value pairing an icon with two text labels and an integer tab index.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.ui.graphics.vector.ImageVector

data class NavItem(
    val icon: ImageVector,
    val labelAr: String,
    val labelEn: String,
    val tabIndex: Int
)
