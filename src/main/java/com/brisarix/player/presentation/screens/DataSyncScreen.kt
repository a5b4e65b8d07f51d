/*
 * Shows a full-screen progress view while the view model loads the provider's channels, movies and
 * series, and calls onSyncComplete once the view model reports success. DataSyncScreen starts the
 * sync once, collects syncProgress as state and picks one of three centre panels from it: a
 * syncing panel with a rotating ring, percentage badge, bar and stage cards; SyncErrorView, whose
 * retry restarts the sync; or a plain spinner for every other state. One shared infinite
 * transition drives the ring rotation, the badge pulse and the background glow for as long as the
 * screen is composed, whatever the state. The language is read once from the device's primary
 * locale and passed down to the helper composables, which choose Arabic or English text from it.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.CloudSync
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brisarix.player.presentation.viewmodels.HomeViewModel
import com.brisarix.player.ui.theme.NetflixColors
import kotlin.ranges.coerceIn

// Ultra animated premium IPTV network sync screen
@Composable
fun DataSyncScreen(
    viewModel: HomeViewModel,
    onSyncComplete: () -> Unit
) {
    // The context is used only to read the locale configuration on the next line.
    val context = LocalContext.current
    // remember with no keys keeps the first result for as long as this call stays in composition,
    // so the check runs once rather than on every recomposition. locales[0] is the primary locale,
    // and the lowercase prefix test matches any language code starting with "ar".
    val isArabic = remember { context.resources.configuration.locales[0].language.lowercase().startsWith("ar") }
    
    // syncProgress is read through collectAsState() without an initial value, which requires a
    // StateFlow. Every new value recomposes the screen and drives both the success effect and the
    // branch choice in the centre panel.
    val syncState by viewModel.syncProgress.collectAsState()

    // Trigger data synchronization on first composition
    LaunchedEffect(Unit) {
        // The Unit key makes this run once when the screen enters composition, not on
        // recompositions. It runs again only if the screen leaves composition and comes back.
        // Retrying after an error therefore calls startFullSync directly instead of relying on
        // this effect.
        viewModel.startFullSync()
    }

    // Navigate automatically once sync succeeds
    LaunchedEffect(syncState) {
        // Keyed on syncState, this effect restarts with each new state value and fires the
        // callback only for Success. If the state were to leave Success and return to it, the
        // callback would fire again.
        if (syncState is HomeViewModel.SyncProgress.Success) {
            onSyncComplete()
        }
    }

    // Rotating ring animation
    val infiniteTransition = rememberInfiniteTransition(label = "SyncInfinite")
    // Goes from 0 to 360 degrees at constant speed over 4000 ms. With Restart, the jump from 360
    // back to 0 is the same visual angle, so the ring turns continuously, one full turn every 4
    // seconds.
    val rotateSlow = infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(4000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "Rotation"
    )

    // With Reverse, the scale eases from 0.95 up to 1.08 over 1400 ms and then back down, so one
    // full pulse lasts 2800 ms.
    val pulseAnim = infiniteTransition.animateFloat(
        initialValue = 0.95f,
        targetValue = 1.08f,
        animationSpec = infiniteRepeatable(
            animation = tween(1400, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "PulseScale"
    )

    // The alpha swings between 0.12 and 0.28, taking 2500 ms each way. The glow brush below reads
    // it, so the background slowly brightens and dims.
    val glowAlpha = infiniteTransition.animateFloat(
        initialValue = 0.12f,
        targetValue = 0.28f,
        animationSpec = infiniteRepeatable(
            animation = tween(2500, easing = EaseInOutSine),
            repeatMode = RepeatMode.Reverse
        ),
        label = "BgGlow"
    )

    // Both children fill the whole box, so the TopStart alignment has no visible effect. The glow
    // layer is drawn first and sits behind the content column.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF09090D)), // Deep luxurious dark navy/black background
        contentAlignment = Alignment.TopStart
    ) {
        // --- ANIMATED BACKGROUND EFFECTS ---
        // Beautiful radial glow behind logo
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.radialGradient(
                        colors = listOf(
                            NetflixColors.gold.copy(alpha = glowAlpha.value),
                            Color.Transparent
                        ),
                        radius = 1800f
                    )
                )
        )

        // SpaceBetween puts the header at the top and the description text at the bottom. The
        // state-dependent centre panel goes in the space between them, inside 48 dp side and 36 dp
        // top/bottom padding.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 48.dp, vertical = 36.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // --- TOP SIDE: LOGO AND APP SUBTITLE ---
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Logo Badge
                Surface(
                    shape = RoundedCornerShape(50.dp),
                    color = NetflixColors.gold.copy(alpha = 0.12f),
                    border = BorderStroke(1.dp, NetflixColors.gold.copy(alpha = 0.35f))
                ) {
                    // The badge text and the subtitle below it switch on isArabic alone. No string
                    // resources are used, so other locales get the English text.
                    Text(
                        text = if (isArabic) "👑  برنس بلير تلفزيون" else "👑  PRINCE PLAYER TV",
                        modifier = Modifier.padding(horizontal = 18.dp, vertical = 6.dp),
                        color = NetflixColors.gold,
                        letterSpacing = 2.sp,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelMedium
                    )
                }

                Spacer(modifier = Modifier.height(10.dp))

                Text(
                    text = if (isArabic) "جاري تحديث ومزامنة القنوات والمكتبة" else "SYNCHRONIZING PROVIDER PLAYLIST",
                    color = NetflixColors.textPrimary,
                    letterSpacing = 1.5.sp,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
            }

            // --- CENTER SIDE: ANIMATED SYNC SPINNER & SLIDING PROGRESS BAR ---
            when (val state = syncState) {
                is HomeViewModel.SyncProgress.Syncing -> {
                    // The shown progress eases toward state.percentage over 600 ms, so jumps
                    // between emissions slide instead of snapping. percentage is treated as a 0–1
                    // fraction: it is multiplied by 100 below and used as a width fraction. The
                    // animation state lives only inside this branch. Leaving Syncing, for example
                    // for an error, discards it, and the next entry starts directly at the first
                    // new percentage without animating.
                    val animatedProgress by animateFloatAsState(
                        targetValue = state.percentage,
                        animationSpec = tween(600, easing = FastOutSlowInEasing),
                        label = "ProgressAnim"
                    )

                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Rotating ring spinner + glowing logo in the middle
                        Box(
                            modifier = Modifier.size(150.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            // 1. Outer rotating glowing ring
                            Canvas(modifier = Modifier.fillMaxSize().rotate(rotateSlow.value)) {
                                // The arc covers 280 of 360 degrees. The 80-degree gap is what
                                // makes the rotation visible. The sweep gradient is drawn inside
                                // the rotated canvas, so the bright part of the gradient turns
                                // with the arc. The 4 dp stroke width is converted to pixels for
                                // the current density.
                                drawArc(
                                    brush = Brush.sweepGradient(
                                        listOf(
                                            NetflixColors.gold.copy(alpha = 0.1f),
                                            NetflixColors.gold,
                                            NetflixColors.goldLight,
                                            NetflixColors.gold.copy(alpha = 0.1f)
                                        )
                                    ),
                                    startAngle = 0f,
                                    sweepAngle = 280f,
                                    useCenter = false,
                                    style = Stroke(width = 4.dp.toPx(), cap = StrokeCap.Round)
                                )
                            }

                            // 2. Centered icon badge
                            Box(
                                modifier = Modifier
                                    .size(105.dp)
                                    .scale(pulseAnim.value)
                                    .clip(CircleShape)
                                    .background(
                                        Brush.radialGradient(
                                            listOf(
                                                NetflixColors.gold.copy(alpha = 0.22f),
                                                Color(0xFF161622)
                                            )
                                        )
                                    )
                                    .border(1.dp, NetflixColors.gold.copy(alpha = 0.4f), CircleShape),
                                contentAlignment = Alignment.Center
                            ) {
                                // The badge holding this icon is 105 dp scaled by the pulse. That
                                // gives about 99.75 dp at 0.95 and 113.4 dp at 1.08, which stays
                                // inside the 150 dp ring box.
                                Icon(
                                    imageVector = Icons.Default.CloudSync,
                                    contentDescription = null,
                                    modifier = Modifier.size(48.dp),
                                    tint = NetflixColors.gold
                                )
                            }
                            
                            // Overlay percentage badge below ring
                            Surface(
                                modifier = Modifier
                                    .align(Alignment.BottomCenter)
                                    .offset(y = 12.dp),
                                shape = RoundedCornerShape(12.dp),
                                color = Color(0xFF09090D),
                                border = BorderStroke(1.dp, NetflixColors.gold)
                            ) {
                                // The badge shows the animated value, not the raw one. toInt
                                // truncates, so 0.456 becomes 45.6 and shows as 45%.
                                val syncPercentage = (animatedProgress * 100).toInt()
                                Text(
                                    text = "$syncPercentage%",
                                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 3.dp),
                                    color = NetflixColors.gold,
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Black
                                )
                            }
                        }

                        Spacer(modifier = Modifier.height(36.dp))

                        // Linear Sliding Progress Bar
                        Column(
                            modifier = Modifier.fillMaxWidth(0.75f),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // In the fill segment inside this track, the width fraction is coerced
                            // to the range 0.02–1. At 0 progress a 2% sliver still shows, for
                            // example 0.005 becomes 0.02, and values above 1 are capped at the
                            // full track width.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(10.dp)
                                    .clip(CircleShape)
                                    .background(Color(0xFF1A1A26))
                                    .border(1.dp, Color(0xFF2A2A3D), CircleShape)
                            ) {
                                // Colored fill segment
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth(animatedProgress.coerceIn(0.02f, 1f))
                                        .fillMaxHeight()
                                        .background(
                                            Brush.horizontalGradient(
                                                listOf(
                                                    Color(0xFFD97706),
                                                    NetflixColors.gold,
                                                    NetflixColors.goldLight
                                                )
                                            ),
                                            CircleShape
                                        )
                                )
                            }

                            Spacer(modifier = Modifier.height(12.dp))

                            // Dynamic text based on sync step
                            Text(
                                text = state.message,
                                color = NetflixColors.textSecondary,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Medium,
                                textAlign = TextAlign.Center
                            )
                        }

                        // The stage row below gets animatedProgress rather than the raw
                        // percentage. The cards therefore change state when the eased value
                        // crosses each threshold, in step with the bar and the percentage badge.
                        Spacer(modifier = Modifier.height(28.dp))

                        // --- PROGRESS STAGES ROW ---
                        SyncStepCardsRow(animatedProgress, isArabic)
                    }
                }
                is HomeViewModel.SyncProgress.Error -> {
                    // The retry callback restarts the sync directly. The view model is then
                    // expected to emit new Syncing states, which switch this panel back to the
                    // progress view.
                    SyncErrorView(
                        message = state.message,
                        isArabic = isArabic,
                        onRetry = { viewModel.startFullSync() }
                    )
                }
                else -> {
                    // Initializing
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The else branch covers every state other than Syncing and Error, Success
                        // included. After success this spinner stays visible until onSyncComplete
                        // moves the app away from the screen.
                        CircularProgressIndicator(
                            modifier = Modifier.size(54.dp),
                            color = NetflixColors.gold
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        Text(
                            text = if (isArabic) "جاري بدء الاتصال..." else "Initializing connection...",
                            color = NetflixColors.textMuted,
                            fontSize = 13.sp
                        )
                    }
                }
            }

            // --- BOTTOM SIDE: DESCRIPTION ---
            Text(
                text = if (isArabic) "ℹ  يرجى الانتظار لحين اكتمال تجهيز القنوات والأفلام والمسلسلات." else "ℹ  Please wait while your IPTV channels, movies, and series are prepared.",
                color = NetflixColors.textMuted,
                fontSize = 11.sp,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}

/**
 * Shows four stage cards in a row, each marked finished, active or pending by comparing the
 * progress fraction with fixed ascending thresholds: 0.15, 0.45, 0.75 and 0.98. Each triple holds
 * a display label and its threshold. A stage counts as finished once progress reaches its own
 * threshold.
 */
@Composable
private fun SyncStepCardsRow(
    progress: Float,
    isArabic: Boolean
) {
    // Describes which stage is loading right now based on progress value
    val stages = listOf(
        Triple(if (isArabic) "الاتصال بالسيرفر" else "Server Auth", if (isArabic) "التحقق" else "Connecting", 0.15f),
        Triple(if (isArabic) "مكتبة الأفلام" else "Movies VOD", if (isArabic) "الأفلام" else "Movies", 0.45f),
        Triple(if (isArabic) "المسلسلات" else "Series Shows", if (!isArabic) "Series" else "المسلسلات", 0.75f),
        Triple(if (isArabic) "البث المباشر" else "Live TV", if (isArabic) "القنوات" else "Channels", 0.98f)
    )

    // The row takes 85% of the width and puts 12 dp gaps between cards. The cards share the rest
    // equally through their weights.
    Row(
        modifier = Modifier.fillMaxWidth(0.85f),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Destructuring takes the label and threshold from each triple. The index is needed to
        // look up the previous stage's threshold.
        stages.forEachIndexed { index, (name, _, threshold) ->
            // Define active state for each stage icon card
            val isFinished = progress >= threshold
            // A stage is active when it is not finished and it is either the first stage or the
            // previous threshold has been reached. Because the thresholds ascend, at most one
            // stage is active. At progress 0.5, the first two stages are finished (0.15 and 0.45 ≤
            // 0.5), the third is active (0.5 < 0.75 but ≥ 0.45), and the fourth is pending. At 0
            // only the first is active, and from 0.98 on all four are finished.
            val isActive = if (isFinished) false else (if (index == 0) true else progress >= stages[index - 1].third)
            
            // The background, border, icon and text colours all follow the same order of checks.
            // Finished is tested before active, so a finished stage always gets the green styling,
            // an active one gold, and a pending one muted grey.
            val cardBg = when {
                isFinished -> Color(0xFF14241B)
                isActive -> Color(0xFF261D10)
                else -> Color(0xFF12121A)
            }
            val borderColor = when {
                isFinished -> Color(0xFF22C55E).copy(alpha = 0.6f)
                isActive -> NetflixColors.gold
                else -> Color(0xFF242433)
            }
            val iconTint = when {
                isFinished -> Color(0xFF4ADE80)
                isActive -> NetflixColors.gold
                else -> Color(0xFF52526B)
            }
            val textTint = when {
                isFinished -> NetflixColors.textPrimary
                isActive -> NetflixColors.gold
                else -> NetflixColors.textMuted
            }

            // weight(1f) gives the four cards equal widths whatever their label lengths. Clipping
            // comes before the background and border, so the rounded 14 dp corners apply to both.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(14.dp))
                    .background(cardBg)
                    .border(1.dp, borderColor, RoundedCornerShape(14.dp))
                    .padding(12.dp),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The icon is a check mark for finished stages, a sync symbol for the active
                    // stage and an empty circle for pending ones. The active icon is tilted by a
                    // fixed 45 degrees, not animated.
                    Icon(
                        imageVector = if (isFinished) Icons.Default.CheckCircle else if (isActive) Icons.Default.Sync else Icons.Default.RadioButtonUnchecked,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp).rotate(if (isActive) 45f else 0f),
                        tint = iconTint
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    // Labels are bold for active or finished stages. maxLines = 1 keeps every card
                    // to a single text line, so a label wider than its card is cut off rather than
                    // wrapped.
                    Text(
                        text = name,
                        color = textTint,
                        fontSize = 11.sp,
                        fontWeight = if (isActive || isFinished) FontWeight.Bold else FontWeight.Normal,
                        textAlign = TextAlign.Center,
                        maxLines = 1
                    )
                }
            }
        }
    }
}

/**
 * Shows the error message from the view model above a gold retry button that calls onRetry. It
 * takes no part in the sync itself and does not decide what happens after the tap.
 */
@Composable
private fun SyncErrorView(
    message: String,
    isArabic: Boolean,
    onRetry: () -> Unit
) {
    Column(
        modifier = Modifier.padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Surface(
            shape = CircleShape,
            color = NetflixColors.error.copy(alpha = 0.15f),
            border = BorderStroke(1.dp, NetflixColors.error)
        ) {
            Spacer(modifier = Modifier.height(18.dp))
        }
        Spacer(modifier = Modifier.height(18.dp))
        // The message is shown exactly as the view model provides it. Unlike the other text on
        // this screen, it does not switch on isArabic.
        Text(
            text = message,
            color = NetflixColors.textPrimary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(24.dp))
        // The container is gold, and the icon and text set black explicitly instead of relying on
        // the button's default content colour. This keeps them readable on the gold background.
        Button(
            onClick = onRetry,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = NetflixColors.gold
            ),
            contentPadding = PaddingValues(horizontal = 28.dp, vertical = 12.dp)
        ) {
            Icon(imageVector = Icons.Default.Refresh, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color.Black)
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = if (isArabic) "إعادة المحاولة" else "Retry Sync",
                color = Color.Black,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
