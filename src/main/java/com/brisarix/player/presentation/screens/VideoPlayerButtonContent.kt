/*
 * Holds the video player's button contents and icons as composable lambdas in one object, so each
 * val is built once and every caller passes the same instance. The two RowScope lambdas fill
 * button rows; the rest are receiver-less icon slots. Only the unlock and back icons are written
 * out here; the others take lambdas declared under other names.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.brisarix.player.R

// Shared composable lambda instances for the video player screen.
public object VideoPlayerButtonContent {
  /**
   * The RowScope receiver matches the content slot of Material 3 buttons, so this can be passed
   * straight to a Button and use row modifiers such as weight.
   */
  internal val playNow: @Composable RowScope.() -> Unit = PlayNowButtonContent

  internal val cancel: @Composable RowScope.() -> Unit = CancelButtonContent

  /**
   * Its description comes from a string resource, so it follows the current locale; the back icon
   * below uses a fixed "Back" text instead.
   */
  internal val unlockIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.LockOpen,
      contentDescription = stringResource(id = R.string.unlock),
      tint = Color.White
    )
  }

  internal val backIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
  }

  /**
   * The () -> Unit vals take no receiver and can be passed to any composable content slot without
   * arguments.
   */
  internal val lockIcon: @Composable () -> Unit = PlayerLockIcon

  internal val rotateIcon: @Composable () -> Unit = PlayerRotateIcon

  internal val settingsIcon: @Composable () -> Unit = PlayerSettingsIcon

  internal val subtitlesIcon: @Composable () -> Unit = PlayerSubtitlesIcon

  internal val displayModeIcon: @Composable () -> Unit = PlayerDisplayModeIcon

  internal val smallLockIcon: @Composable () -> Unit = PlayerSmallLockIcon

  internal val smallRotateIcon: @Composable () -> Unit = PlayerSmallRotateIcon

  internal val smallSubtitlesIcon: @Composable () -> Unit = PlayerSmallSubtitlesIcon

  internal val miniPlayerCloseIcon: @Composable () -> Unit = MiniPlayerCloseIcon

  internal val errorCloseIcon: @Composable () -> Unit = PlayerErrorCloseIcon
}
