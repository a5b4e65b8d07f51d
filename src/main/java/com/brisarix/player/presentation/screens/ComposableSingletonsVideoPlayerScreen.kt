package com.brisarix.player.presentation.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.brisarix.player.R

// Shared composable lambda instances for the video player screen, each keyed for recomposition.
@Suppress("UNCHECKED_CAST")
public object `ComposableSingletons$VideoPlayerScreenKt` {
  /**
   * The integer is this lambda's group key, and each singleton here needs a distinct one. Changing
   * it makes content composed under it count as new. False marks the lambda as untracked, which
   * fits because it is built once and captures no per-call values.
   */
  internal val lambda_1: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1218010059, false,
      `ComposableSingletons$VideoPlayerScreenKt$1`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_2: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(192651529, false,
      `ComposableSingletons$VideoPlayerScreenKt$7`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

  /**
   * The content description is read from resources at each composition, so it follows the current
   * configuration.
   */
  internal val lambda_3: Function2<Composer, Int, Unit> = composableLambdaInstance(-917332943, false,
      @Composable {
    Icon(
      imageVector = Icons.Default.LockOpen,
      contentDescription = stringResource(id = R.string.unlock),
      tint = Color.White
    )
  }) as Function2<Composer, Int, Unit>

  internal val lambda_4: Function2<Composer, Int, Unit> = composableLambdaInstance(-1269868889, false,
      @Composable {
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
  }) as Function2<Composer, Int, Unit>

  /**
   * The Function2 instances take no receiver and can be passed to any composable content slot
   * without arguments.
   */
  internal val lambda_5: Function2<Composer, Int, Unit> = composableLambdaInstance(1413071362, false,
      `ComposableSingletons$VideoPlayerScreenKt$10`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_6: Function2<Composer, Int, Unit> = composableLambdaInstance(1281213241, false,
      `ComposableSingletons$VideoPlayerScreenKt$11`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_7: Function2<Composer, Int, Unit> = composableLambdaInstance(-963496390, false,
      `ComposableSingletons$VideoPlayerScreenKt$12`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_8: Function2<Composer, Int, Unit> = composableLambdaInstance(1086761275, false,
      `ComposableSingletons$VideoPlayerScreenKt$13`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_9: Function2<Composer, Int, Unit> = composableLambdaInstance(-1157948356, false,
      `ComposableSingletons$VideoPlayerScreenKt$14`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_10: Function2<Composer, Int, Unit> = composableLambdaInstance(1180433776, false,
      `ComposableSingletons$VideoPlayerScreenKt$2`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_11: Function2<Composer, Int, Unit> = composableLambdaInstance(-852835929, false,
      `ComposableSingletons$VideoPlayerScreenKt$3`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_12: Function2<Composer, Int, Unit> = composableLambdaInstance(-626587224, false,
      `ComposableSingletons$VideoPlayerScreenKt$4`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_13: Function2<Composer, Int, Unit> = composableLambdaInstance(1091940396, false,
      `ComposableSingletons$VideoPlayerScreenKt$5`.INSTANCE) as Function2<Composer, Int, Unit>

  internal val lambda_14: Function2<Composer, Int, Unit> = composableLambdaInstance(1821784956, false,
      `ComposableSingletons$VideoPlayerScreenKt$6`.INSTANCE) as Function2<Composer, Int, Unit>
}
