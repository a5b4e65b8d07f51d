/*
 * Renders a TV device-activation screen that shows the device ID, the PIN and a QR code carrying
 * both, plus Connect and Skip actions. TvLoginScreen loads the ID and PIN once from DeviceService
 * and builds the QR from them. It then reveals the header, main content and footer with staggered
 * animations and moves focus to Connect. Once an ID is known it calls onSilentCheck every seven
 * seconds unless isLoading is set, while the caller owns connecting, skipping and the status text
 * through callbacks and parameters. TvLoginContent lays out the QR and credentials, CredentialBox
 * shows one labelled value, and TvActionButton is the focusable button both actions use.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brisarix.player.ui.theme.NetflixColors
import com.brisarix.player.utils.DeviceService
import com.brisarix.player.utils.QrCodeGenerator
import kotlinx.coroutines.delay

/**
 * TV Login Screen
 * - Arabic text when the device locale is Arabic
 * - Shows device ID, PIN and a QR code
 * - Silent polling via onSilentCheck while not loading
 */
@Composable
fun TvLoginScreen(
    onConnectClick: () -> Unit,
    onSilentCheck: () -> Unit = {},
    onCancelClick: () -> Unit = {},
    isLoading: Boolean = false,
    statusMessage: String? = null
) {
    // The context feeds the locale check, the DeviceService calls and the version text in the
    // footer.
    val context = LocalContext.current
    // Reads only the first locale in the configuration and caches the result for as long as this
    // composable stays in composition. For example, a locale of "ar-EG" gives "ar" and selects the
    // Arabic strings, while "en-US" selects English.
    val isArabic = remember { context.resources.configuration.locales.get(0).language.lowercase().startsWith("ar") }

    // The placeholder text is compared in both effects below, so it must match those checks
    // exactly.
    val deviceMac = remember { mutableStateOf("Loading...") }
    // Shown as the PIN until the first effect fills in the real value.
    val devicePin = remember { mutableStateOf("...") }

    // Stays false until the first effect flips it, and all three AnimatedVisibility sections
    // depend on it.
    val contentVisible = remember { mutableStateOf(false) }
    // Stays null, showing a spinner in TvLoginContent, until a QR has been generated from a usable
    // device ID.
    val qrBitmap = remember { mutableStateOf<ImageBitmap?>(null) }

    // FocusRequester for the primary Connect button
    val connectFocus = remember { FocusRequester() }

    // Auto-generate device info + trigger entry animation + focus the button
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this effect runs once per entry into composition, and the ID and PIN
        // are fetched only then.
        deviceMac.value = DeviceService.getDeviceId(context)
        // The PIN is read after the ID, and both values are used in the QR text below.
        devicePin.value = DeviceService.getDevicePin(context)
        
        // Generate QR code for the website's Add M3U page
        if (deviceMac.value != "Loading..." && deviceMac.value.isNotEmpty()) {
            // The ID and PIN go into the query string exactly as DeviceService returned them.
            val websiteUrl = "https://tv-portal.example/add_m3u.php?mac=${deviceMac.value}&pin=${devicePin.value}"
            // The 400 is the size argument passed to QrCodeGenerator.
            qrBitmap.value = QrCodeGenerator.generateQrCodeBitmap(websiteUrl, 400)
        }

        // Waits briefly after the data is set, then starts the entry animations.
        delay(150)
        // AnimatedVisibility composes nothing while hidden, so the Connect button, with
        // connectFocus attached, only exists after this line.
        contentVisible.value = true
        // After animation starts, give focus to the primary action button
        delay(400)
        // The 400 ms wait lets the Connect button enter composition before focus is requested. If
        // the requester is still not attached, requestFocus can throw, and the empty catch keeps
        // that from cancelling the effect.
        try { connectFocus.requestFocus() } catch (_: Exception) {}
    }

    // Background silent poll — runs every 7 seconds without showing any loader. The loop outlives
    // recompositions, so it reads the latest isLoading, not the one it started with.
    val loading by rememberUpdatedState(isLoading)
    // Keyed on the ID, so the effect restarts when the placeholder is replaced. The first run,
    // which sees "Loading...", returns at once. The effect started by the real ID is the only one
    // that loops, and it is cancelled when the key changes again or the screen leaves composition.
    LaunchedEffect(deviceMac.value) {
        // The same usability check as the QR step, so polling only starts once the ID is real and
        // non-empty.
        if (deviceMac.value != "Loading..." && deviceMac.value.isNotEmpty()) {
            // Never ends on its own; it ends only through coroutine cancellation.
            while (true) {
                // The first check comes 7000 ms after a usable ID arrives, and each later check
                // follows 7000 ms after the previous one.
                delay(7000)
                // While loading is true the tick is skipped rather than delayed, so the next
                // chance to check is one full interval later.
                if (!loading) onSilentCheck()
            }
        }
    }

    // Subtle pulse animation for the gold radial glow
    val infiniteTransition = rememberInfiniteTransition(label = "pulse")
    // Goes from 0.08 to 0.22 in 3000 ms and then back, so one full pulse takes 6 seconds.
    val glowAlpha by infiniteTransition.animateFloat(
        initialValue = 0.08f,
        targetValue = 0.22f,
        animationSpec = infiniteRepeatable(
            animation = tween(3000, easing = EaseInOutSine),
            repeatMode = RepeatMode.Reverse
        ),
        label = "glow"
    )

    // Draws the background glow first, so the content column is stacked above it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF09090D)),
        contentAlignment = Alignment.TopStart
    ) {
        // Radial gold glow — top-left corner
        Box(
            modifier = Modifier
                .size(600.dp)
                .offset(x = (-150).dp, y = (-150).dp)
                .background(
                    brush = Brush.radialGradient(
                        colors = listOf(NetflixColors.gold.copy(alpha = glowAlpha), Color.Transparent)
                    ),
                    shape = CircleShape
                )
        )

        // SpaceBetween pins the header to the top and the footer to the bottom, and places the
        // main content midway between them.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 48.dp, vertical = 32.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            // ── HEADER ──────────────────────────────────────────────────
            AnimatedVisibility(
                visible = contentVisible.value,
                enter = fadeIn(tween(500)) + slideInVertically(tween(500)) { -20 }
            ) {
                // The title column sits at the start of the row and the status chip at the end.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Holds the badge above the title.
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Badge
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // The 50 dp corners turn the badge background into a pill, with a faint gold
                    // fill and border.
                    Surface(
                        shape = RoundedCornerShape(50.dp),
                        color = NetflixColors.gold.copy(alpha = 0.12f),
                        border = BorderStroke(1.dp, NetflixColors.gold.copy(alpha = 0.4f))
                    ) {
                        // The badge text carries its own padding inside this pill.
                        TvLoginScreenBadge(isArabic)
                    }
                }

                        // Leaves a small gap between the badge and the title.
                        Spacer(modifier = Modifier.height(6.dp))

                        // Title
                        Text(
                            text = if (isArabic) "إضافة اشتراك IPTV" else "Add IPTV Subscription",
                            style = MaterialTheme.typography.headlineSmall,
                            color = NetflixColors.textPrimary,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 1.sp
                        )
                    }

                    // Top-right chip
                    Surface(
                        shape = RoundedCornerShape(20.dp),
                        color = Color(0xFF101B15),
                        border = BorderStroke(1.dp, Color(0xFF166534))
                    ) {
                        // The chip draws its own padding, dot and label inside this green-bordered
                        // surface.
                        TvLoginScreenChip(isArabic)
                    }
                }
            }

            // ── MAIN CONTENT ────────────────────────────────────────────
            AnimatedVisibility(
                visible = contentVisible.value,
                enter = fadeIn(tween(600, 100)) + slideInVertically(tween(600, 100)) { 20 }
            ) {
                // Receives isLoading so the Connect button can swap its label for a spinner and
                // stop accepting clicks.
                TvLoginContent(
                    isArabic = isArabic,
                    qrBitmap = qrBitmap.value,
                    deviceMac = deviceMac.value,
                    devicePin = devicePin.value,
                    statusMessage = statusMessage,
                    isLoading = isLoading,
                    onConnectClick = onConnectClick,
                    connectFocus = connectFocus,
                    onCancelClick = onCancelClick
                )
            }

            // ── FOOTER ──────────────────────────────────────────────────
            AnimatedVisibility(
                visible = contentVisible.value,
                enter = fadeIn(tween(500, 200))
            ) {
                // The info text sits on the left and the app version on the right.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Left: supporting text
                    Text(
                        text = if (isArabic) "ℹ  يدعم جميع اشتراكات المزودين (روابط M3U، حسابات Xtream API و أكواد الاستضافة)." else "ℹ  Supports all provider IPTV subscriptions (M3U links, Xtream Codes API & Stalker).",
                        style = MaterialTheme.typography.labelSmall,
                        color = NetflixColors.textMuted
                    )

                    // Right: version
                    Text(
                        text = if (isArabic) "الإصدار v${DeviceService.getAppVersion(context)}" else "Version v${DeviceService.getAppVersion(context)}",
                        style = MaterialTheme.typography.labelSmall,
                        color = NetflixColors.textDisabled
                    )
                }
            }
        }
    }
}

// ─── HEADER PIECES ───────────────────────────────────────────────────────────

@Composable
private fun TvLoginScreenBadge(isArabic: Boolean) {
    // The padding sets the size of the pill surface that wraps this text.
    Text(
        text = if (isArabic) "👑  برنس بلير تلفزيون" else "👑  PRINCE PLAYER TV",
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 4.dp),
        color = NetflixColors.gold,
        letterSpacing = 2.sp,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelSmall
    )
}

/**
 * Draws a green dot 8 dp wide and a label, spaced 8 dp apart, inside the header's top-right
 * surface.
 */
@Composable
private fun TvLoginScreenChip(isArabic: Boolean) {
    // The 12 by 6 dp padding spaces the dot and text away from the chip's border.
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A fixed green circle; its colour does not depend on any state.
        Box(modifier = Modifier.size(8.dp).background(Color(0xFF22C55E), CircleShape))
        // Separates the dot from the label.
        Spacer(modifier = Modifier.width(8.dp))
        // The label is picked only by isArabic.
        Text(
            text = if (isArabic) "اتصال آمن" else "Secure Connection",
            style = MaterialTheme.typography.labelSmall,
            color = Color(0xFF4ADE80),
            fontWeight = FontWeight.Bold
        )
    }
}

// ─── MAIN CONTENT ────────────────────────────────────────────────────────────

/**
 * QR code of the activation page on the left; device ID, PIN, status and the two actions on the
 * right. connectFocus goes to the Connect button, which the screen focuses once shown.
 */
@Composable
private fun TvLoginContent(
    isArabic: Boolean,
    qrBitmap: ImageBitmap?,
    deviceMac: String,
    devicePin: String,
    statusMessage: String?,
    isLoading: Boolean,
    onConnectClick: () -> Unit,
    connectFocus: FocusRequester,
    onCancelClick: () -> Unit
) {
    // TvActionButton requires a FocusRequester, so Skip gets its own. Nothing here requests focus
    // for it, so it is reached only by moving focus from Connect.
    val cancelFocus = remember { FocusRequester() }
    // The 40 dp spacing separates the QR card from the credentials column.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(40.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A white card 220 dp across with 12 dp padding leaves a 196 dp square for the QR image or
        // the spinner.
        Surface(shape = RoundedCornerShape(16.dp), color = Color.White, modifier = Modifier.size(220.dp)) {
            Box(modifier = Modifier.padding(12.dp), contentAlignment = Alignment.Center) {
                // The QR stays null until a device ID is known; a spinner holds its place.
                if (qrBitmap != null) {
                    // fillMaxSize stretches the bitmap over the padded area, whatever size it was
                    // generated at.
                    Image(bitmap = qrBitmap, contentDescription = "QR", modifier = Modifier.fillMaxSize())
                } else {
                    // Stays visible for as long as no QR was generated, which includes the case
                    // where the device ID was empty.
                    CircularProgressIndicator(color = NetflixColors.gold)
                }
            }
        }

        // weight(1f) takes the width left over after the 220 dp card and the 40 dp gap.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Explains the two ways to use the values shown below it.
            Text(
                text = if (isArabic) "امسح الرمز بهاتفك، أو أدخل هذه البيانات على موقعنا" else "Scan the code with your phone, or enter these details on our website",
                style = MaterialTheme.typography.bodyMedium,
                color = NetflixColors.textSecondary
            )
            // The ID uses the neutral style.
            CredentialBox(Icons.Default.Fingerprint, if (isArabic) "معرف الجهاز" else "DEVICE ID", deviceMac, isGold = false)
            // isGold gives the PIN a gold border, icon tint and text colour.
            CredentialBox(Icons.Default.Lock, if (isArabic) "رمز PIN" else "DEVICE PIN", devicePin, isGold = true)
            // Null and empty messages both hide the line, so passing "" clears a previous error.
            if (!statusMessage.isNullOrEmpty()) {
                // Always drawn in the error colour, whatever the message says.
                Text(text = statusMessage, style = MaterialTheme.typography.bodySmall, color = NetflixColors.error)
            }
            // Each button sits in a weight(1f) box, so the two share the row width equally.
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Box(modifier = Modifier.weight(1f)) {
                    // This is the only button that reflects isLoading, and it carries the
                    // requester the screen focuses on entry.
                    TvActionButton(if (isArabic) "اتصال" else "Connect", true, isLoading, onConnectClick, connectFocus)
                }
                Box(modifier = Modifier.weight(1f)) {
                    // Passes false for loading, so Skip stays clickable while a connection is in
                    // progress.
                    TvActionButton(if (isArabic) "تخطي" else "Skip", false, false, onCancelClick, cancelFocus)
                }
            }
        }
    }
}

// ─── CREDENTIAL BOX ──────────────────────────────────────────────────────────

@Composable
private fun CredentialBox(
    icon: ImageVector,
    label: String,
    value: String,
    isGold: Boolean
) {
    // isGold switches the border between a translucent gold and a fixed dark grey.
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFF0E0E16),
        border = BorderStroke(
            1.dp,
            if (isGold) NetflixColors.gold.copy(alpha = 0.35f) else Color(0xFF222230)
        )
    ) {
        // fillMaxWidth makes every credential box as wide as the column, whatever the length of
        // its value.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Icon
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = if (isGold) NetflixColors.gold else NetflixColors.textSecondary
            )

            // Separates the 16 dp icon from the text column.
            Spacer(modifier = Modifier.width(10.dp))

            // weight(1f) lets the text take the space between the icon and any trailing element.
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier.weight(1f)) {
                // The 10 sp size overrides the font size of the labelSmall style.
                Text(
                    text = label,
                    style = MaterialTheme.typography.labelSmall,
                    color = NetflixColors.textMuted,
                    fontSize = 10.sp
                )
                // Value large & bold
                Text(
                    text = value,
                    style = MaterialTheme.typography.titleMedium,
                    color = if (isGold) NetflixColors.gold else NetflixColors.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Monospace
                )
            }

            // Badge shown for gold entries
            if (isGold) {
                Surface(
                    shape = RoundedCornerShape(6.dp),
                    color = NetflixColors.gold.copy(alpha = 0.15f)
                ) {
                }
            }
        }
    }
}

// ─── ACTION BUTTON ───────────────────────────────────────────────────────────

@Composable
private fun TvActionButton(
    text: String,
    isPrimary: Boolean,
    isLoading: Boolean,
    onClick: () -> Unit,
    focusRequester: FocusRequester
) {
    val isFocused = remember { mutableStateOf(false) }
    // Springs to 1.04 while focused and back to 1.0 when focus leaves. The 0.72 damping ratio
    // allows a slight overshoot.
    val scale by animateFloatAsState(
        targetValue = if (isFocused.value) 1.04f else 1.0f,
        animationSpec = spring(dampingRatio = 0.72f, stiffness = 380f),
        label = "btnScale"
    )

    // Modifier order matters here. scale comes first, so the clip, background and border all grow
    // together. focusRequester and onFocusChanged sit before focusable, so they attach to and
    // observe that focus target. clickable is separate from focusable, so the button can still
    // take focus while clicks are disabled during loading. padding comes last, so it insets only
    // the content.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .scale(scale)
            .clip(RoundedCornerShape(12.dp))
            .background(
                if (isPrimary)
                    if (isFocused.value) Brush.linearGradient(listOf(NetflixColors.goldLight, NetflixColors.gold))
                    else Brush.linearGradient(listOf(NetflixColors.gold, NetflixColors.goldDark))
                else
                    if (isFocused.value) Brush.linearGradient(listOf(Color(0xFF333348), Color(0xFF222234)))
                    else Brush.linearGradient(listOf(Color(0xFF1F1F2C), Color(0xFF161622)))
            )
            .border(
                width = 1.dp,
                color = if (isFocused.value) NetflixColors.gold else Color(0xFF2E2E42),
                shape = RoundedCornerShape(12.dp)
            )
            .focusRequester(focusRequester)
            .onFocusChanged { isFocused.value = it.isFocused }
            .focusable()
            .clickable(enabled = !isLoading, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        // The spinner replaces the label, and it is black on the gold primary button and gold on
        // the dark one.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = if (isPrimary) Color.Black else NetflixColors.gold,
                strokeWidth = 2.5.dp
            )
        } else {
            // Black text keeps the label readable on the gold gradient of the primary button.
            Text(
                text = text,
                style = MaterialTheme.typography.labelLarge,
                color = if (isPrimary) Color.Black else NetflixColors.textPrimary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        }
    }
}
