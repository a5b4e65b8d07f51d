/*
 * Full-screen status pages for a failed connection, a required update and an expired subscription,
 * all built on one private layout. Each public screen picks an icon, a title and a message, then
 * supplies its own buttons in the actions slot. The layout places those actions last, in a
 * centered, scrollable column capped at 560 dp. Retry goes through one shared gold button, and an
 * Arabic-locale check chooses the few texts that are written in code rather than read from string
 * resources.
 */
package com.brisarix.player.presentation.screens

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.EventBusy
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.brisarix.player.R
import com.brisarix.player.ui.theme.NetflixColors
import com.brisarix.player.utils.DeviceService
import com.brisarix.player.utils.QrCodeGenerator

/** Shown for a failed, banned or maintenance device check; errorMessage says which. */
@Composable
fun ConnectionErrorScreen(errorMessage: String, onRetry: () -> Unit) {
    // The error message goes into the body. StatusScreen drops an empty message, which leaves only
    // the title and the retry button.
    StatusScreen(Icons.Default.CloudOff, stringResource(R.string.error_occured), errorMessage) {
        RetryButton(onRetry)
    }
}

/** The button opens the website (ACTION_VIEW), where the new version is offered. */
@Composable
fun UpdateRequiredScreen(minVersion: String) {
    val context = LocalContext.current
    val isArabic = isArabicLocale()
    // A blank minVersion gives an empty string, which StatusScreen then leaves out. Otherwise the
    // line is built in code in Arabic or English, e.g. minVersion "2.1" shows "Required version:
    // 2.1".
    val versionText = if (minVersion.isBlank()) "" else if (isArabic) "الإصدار المطلوب: $minVersion" else "Required version: $minVersion"
    StatusScreen(Icons.Default.SystemUpdate, stringResource(R.string.update_required_text), versionText) {
        // If no app on the device can handle ACTION_VIEW, the call throws
        // ActivityNotFoundException. The exception is caught and ignored, so the tap does nothing
        // and the app does not crash.
        Button(
            onClick = { try { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.website_url)))) } catch (_: ActivityNotFoundException) {} },
            colors = ButtonDefaults.buttonColors(containerColor = NetflixColors.gold, contentColor = Color.Black),
            content = UpdateNowButtonContent
        )
    }
}

/**
 * App (licence) expiry or provider expiry. The app's subscription is renewed on the website (on TV
 * through a QR code of it); a provider's with the provider, or by changing the playlist.
 */
@Composable
fun SubscriptionExpiredScreen(
    message: String,
    expiryDate: String?,
    isAppExpiry: Boolean,
    onRetry: () -> Unit,
    onChangePlaylist: () -> Unit
) {
    val context = LocalContext.current
    // The TV check is remembered, so it runs once while the screen stays in composition and not on
    // every recomposition.
    val isTv = remember { DeviceService.isTvDevice(context) }
    // The two flags select one of four instructions. For example, app expiry on a TV picks the QR
    // instruction, and provider expiry on a phone picks the provider-contact text.
    val instruction = when {
        isAppExpiry && isTv -> R.string.renew_qr_instruction_tv
        isAppExpiry -> R.string.renew_app_instruction
        isTv -> R.string.provider_contact_instruction_tv
        else -> R.string.provider_contact_instruction
    }
    val title = stringResource(if (isAppExpiry) R.string.app_subscription_expired_title else R.string.subscription_problem)
    StatusScreen(Icons.Default.EventBusy, title, message) {
        // The expired-on line appears only when a date is known. A null date shows no line at all.
        if (expiryDate != null) {
            Text(stringResource(R.string.expired_on_date, expiryDate), color = NetflixColors.error, fontWeight = FontWeight.Bold)
        }
        Text(stringResource(instruction), color = NetflixColors.textSecondary, textAlign = TextAlign.Center)
        if (isAppExpiry && isTv) {
            // The QR bitmap is generated once and remembered. If generation returns null, the
            // image is skipped and only the text instruction remains.
            val qr = remember { QrCodeGenerator.generateQrCodeBitmap(context.getString(R.string.website_url), 400) }
            if (qr != null) {
                Image(
                    bitmap = qr,
                    contentDescription = "QR",
                    modifier = Modifier.size(180.dp).background(Color.White, RoundedCornerShape(12.dp)).padding(8.dp)
                )
            }
        }
        RetryButton(onRetry)
        // Changing the playlist is offered only for provider expiry, never for app expiry.
        if (!isAppExpiry) {
            OutlinedButton(onClick = onChangePlaylist) {
                Text(stringResource(R.string.change_playlist), color = NetflixColors.gold)
            }
        }
    }
}

/**
 * The shared layout shows a 72 dp gold icon, a bold centered title, an optional message and then
 * the caller's actions, 16 dp apart. The column scrolls, so long messages and the QR code stay
 * reachable on short screens.
 */
@Composable
private fun StatusScreen(icon: ImageVector, title: String, message: String, actions: @Composable ColumnScope.() -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(NetflixColors.background),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .widthIn(max = 560.dp)
                .verticalScroll(rememberScrollState())
                .padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(72.dp), tint = NetflixColors.gold)
            Text(
                text = title,
                color = NetflixColors.textPrimary,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            if (message.isNotEmpty()) {
                Text(text = message, color = NetflixColors.textSecondary, textAlign = TextAlign.Center)
            }
            actions()
        }
    }
}

/**
 * This is the gold retry button. Its label is chosen in code from the locale rather than from a
 * string resource, so only the Arabic and English labels exist.
 */
@Composable
private fun RetryButton(onRetry: () -> Unit) {
    Button(
        onClick = onRetry,
        colors = ButtonDefaults.buttonColors(containerColor = NetflixColors.gold, contentColor = Color.Black)
    ) {
        Icon(Icons.Default.Refresh, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(modifier = Modifier.width(8.dp))
        Text(if (isArabicLocale()) "إعادة المحاولة" else "Retry", fontWeight = FontWeight.Bold)
    }
}

/** Any locale whose language code starts with "ar", as the other screens decide it. */
@Composable
private fun isArabicLocale(): Boolean {
    val context = LocalContext.current
    // The locale check is remembered without a key, so the first result is kept for as long as
    // this call stays in composition.
    return remember { context.resources.configuration.locales[0].language.lowercase().startsWith("ar") }
}
