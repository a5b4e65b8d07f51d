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
public object ComposableSingletonsVideoPlayerScreen {
  internal val lambda_1: @Composable RowScope.() -> Unit = ComposableSingletonsVideoPlayerScreenKt1

  internal val lambda_2: @Composable RowScope.() -> Unit = ComposableSingletonsVideoPlayerScreenKt7

  /**
   * The content description is read from resources at each composition, so it follows the current
   * configuration.
   */
  internal val lambda_3: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.LockOpen,
      contentDescription = stringResource(id = R.string.unlock),
      tint = Color.White
    )
  }

  internal val lambda_4: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
  }

  /**
   * The () -> Unit vals take no receiver and can be passed to any composable content slot without
   * arguments.
   */
  internal val lambda_5: @Composable () -> Unit = ComposableSingletonsVideoPlayerScreenKt10

  internal val lambda_6: @Composable () -> Unit = ComposableSingletonsVideoPlayerScreenKt11

  internal val lambda_7: @Composable () -> Unit = ComposableSingletonsVideoPlayerScreenKt12

  internal val lambda_8: @Composable () -> Unit = ComposableSingletonsVideoPlayerScreenKt13

  internal val lambda_9: @Composable () -> Unit = ComposableSingletonsVideoPlayerScreenKt14

  internal val lambda_10: @Composable () -> Unit = ComposableSingletonsVideoPlayerScreenKt2

  internal val lambda_11: @Composable () -> Unit = ComposableSingletonsVideoPlayerScreenKt3

  internal val lambda_12: @Composable () -> Unit = ComposableSingletonsVideoPlayerScreenKt4

  internal val lambda_13: @Composable () -> Unit = ComposableSingletonsVideoPlayerScreenKt5

  internal val lambda_14: @Composable () -> Unit = ComposableSingletonsVideoPlayerScreenKt6
}
