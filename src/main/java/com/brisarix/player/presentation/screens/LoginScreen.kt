/*
 * Draws the activation screen: a logo header, an optional error or update card, a card with the
 * device identifier and PIN (each with a copy button), Connect and Demo buttons, a website link
 * and the app version. The only state the screen owns is the two device values, which start as
 * localized placeholders and are replaced once by a launched effect. Loading, the message text and
 * every action come from the caller. The screen only disables buttons, picks the card's style and
 * forwards taps. An update is detected by matching the message text against a localized string,
 * not by a separate flag.
 */
package com.brisarix.player.presentation.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brisarix.player.R
import com.brisarix.player.ui.theme.NetflixColors
import com.brisarix.player.utils.DeviceService

/**
 * Stateless apart from the device values. The caller sets isLoading while a check runs, which
 * disables both buttons, and sets errorMessage to show the card. onUpdateRequired is only called
 * when that message reads as an update notice.
 */
@Composable
fun LoginScreen(
    onConnectClick: () -> Unit,
    onDemoClick: () -> Unit = {},
    isLoading: Boolean = false,
    errorMessage: String? = null,
    onUpdateRequired: ((String) -> Unit)? = null
) {
    // The placeholder strings are read during composition so they follow the current locale.
    // remember only uses them as initial values on the first composition.
    val context = LocalContext.current
    val loadingText = stringResource(R.string.loading)
    val dotsText = stringResource(R.string.dot_dot_dot)
    
    // Device Info
    var deviceMac by remember { mutableStateOf(loadingText) }
    // remember has no keys, so both values survive recomposition but reset to the placeholders if
    // the screen leaves composition and comes back.
    var devicePin by remember { mutableStateOf(dotsText) }

    // A Unit key makes the effect run once each time the screen enters composition, not on
    // recomposition. Each assignment below writes state and triggers a recomposition that shows
    // the real value.
    LaunchedEffect(Unit) {
        // The value shown under the MAC address label comes from getDeviceId.
        deviceMac = DeviceService.getDeviceId(context)
        devicePin = DeviceService.getDevicePin(context)
    }

    // UI
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.radialGradient(
                    colors = listOf(
                        NetflixColors.surfaceLight,
                        NetflixColors.background
                    ),
                    center = Offset(0f, 0f), // Top Left
                    radius = 1500f // Very large radius for subtle spread
                )
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // verticalScroll comes before padding, so the 24dp padding sits inside the scrolling
        // content and scrolls with it. This lets a short landscape screen reach every element.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()) // Responsive for landscape
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // Logo
            Spacer(modifier = Modifier.height(40.dp))
            
            // size is applied before padding, so the 16dp bottom padding is taken out of the 120dp
            // box. The logo is drawn in a 120dp by 104dp area.
            Image(
                painter = painterResource(id = R.drawable.app_logo_withoutbachground),
                contentDescription = stringResource(R.string.app_name),
                modifier = Modifier
                    .size(120.dp)
                    .padding(bottom = 16.dp)
            )
            
            // Kotlin's uppercase() is locale-invariant, so the title casing does not change with
            // the device language.
            Text(
                text = stringResource(R.string.app_name).uppercase(),
                color = NetflixColors.textPrimary,
                letterSpacing = 4.sp,
                fontWeight = FontWeight.Black, // Netflix style
                style = MaterialTheme.typography.headlineMedium
            )
            
            Text(
                text = stringResource(R.string.premium_experience),
                modifier = Modifier.padding(top = 8.dp),
                color = NetflixColors.gold,
                style = MaterialTheme.typography.bodyMedium
            )
            
            Spacer(modifier = Modifier.height(48.dp))
            
            // Error/Update Message
            AnimatedVisibility(visible = !errorMessage.isNullOrEmpty()) {
                // This is read inside the AnimatedVisibility content, so it is only evaluated
                // while a non-empty message is shown.
                val updateRequiredText = stringResource(R.string.update_required_text)
                // The match is a case-insensitive substring test. Any message that contains the
                // update text anywhere, in any casing, gets the gold update style and becomes
                // tappable. A null message yields null here, and comparing with true turns that
                // into false.
                val isUpdateRequired = errorMessage?.contains(updateRequiredText, ignoreCase = true) == true
                
                // The clickable modifier is attached to every message card, but a tap only does
                // something for an update message when a callback was supplied. For plain errors
                // the tap is ignored.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 24.dp)
                        .clickable {
                            if (isUpdateRequired && onUpdateRequired != null) {
                                // The callback always receives the fixed string "Latest", never
                                // anything taken from the message.
                                onUpdateRequired?.invoke("Latest")
                            }
                        },
                    colors = CardDefaults.cardColors(
                        containerColor = if (isUpdateRequired) 
                            NetflixColors.gold.copy(alpha = 0.1f) 
                        else 
                            NetflixColors.error.copy(alpha = 0.1f)
                    ),
                    shape = RoundedCornerShape(12.dp),
                    border = BorderStroke(
                        1.dp, 
                        if (isUpdateRequired) 
                            NetflixColors.gold.copy(alpha = 0.5f) 
                        else 
                            NetflixColors.error.copy(alpha = 0.5f)
                    )
                ) {
                    // The same flag drives the card's fill, border, icon and the tap hint, so they
                    // always agree.
                    UpdateRequiredMessage(isUpdateRequired, errorMessage)
                }
            }
            
            // Main Login Card
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = NetflixColors.surface.copy(alpha = 0.8f) 
                ),
                shape = RoundedCornerShape(24.dp),
                elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
                border = BorderStroke(1.dp, NetflixColors.border)
            ) {
                // Inner layout of the main card: identifier, PIN, then the two buttons, stacked
                // from the top.
                Column(
                    modifier = Modifier.padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    // Mac Address
                    val macLabel = stringResource(R.string.mac_address)
                    // The copy lambda reads deviceMac when tapped, so it copies whatever is shown
                    // at that moment. A tap before the effect has run copies the loading
                    // placeholder.
                    InfoField(
                        label = macLabel,
                        value = deviceMac,
                        icon = Icons.Default.Fingerprint,
                        onCopy = { copyToClipboard(context, deviceMac, macLabel) }
                    )
                    
                    // 16dp between the identifier and PIN fields.
                    Spacer(modifier = Modifier.height(16.dp))
                    
                    // PIN
                    val pinLabel = stringResource(R.string.device_pin)
                    // Same pattern as the identifier field. The PIN shows the dots placeholder
                    // until the effect replaces it.
                    InfoField(
                        label = pinLabel,
                        value = devicePin,
                        icon = Icons.Default.Lock,
                        onCopy = { copyToClipboard(context, devicePin, pinLabel) }
                    )
                    
                    // 32dp separates the info fields from the buttons.
                    Spacer(modifier = Modifier.height(32.dp))
                    
                    // Connect Button - Netflix Premium Style
                    Button(
                        onClick = onConnectClick,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(56.dp),
                        enabled = !isLoading,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent, // Transparent for Gradient
                            disabledContainerColor = NetflixColors.surfaceLight
                        ),
                        shape = RoundedCornerShape(12.dp),
                        contentPadding = PaddingValues()
                    ) {
                        // The button's container is transparent and its content padding is zero,
                        // so this content fills the whole 56dp button. Its gradient is the visible
                        // fill while enabled.
                        ConnectButtonContent(isLoading = isLoading)
                    }

                    // 16dp between the Connect and Demo buttons.
                    Spacer(modifier = Modifier.height(16.dp))

                    // Demo Button
                    TextButton(
                        onClick = onDemoClick,
                        modifier = Modifier.fillMaxWidth().height(48.dp),
                        enabled = !isLoading,
                        shape = RoundedCornerShape(12.dp),
                        border = BorderStroke(1.dp, NetflixColors.gold.copy(alpha = 0.3f))
                    ) {
                        // Like Connect, the Demo button is disabled while isLoading is true, so
                        // neither action can start during a check.
                        DemoButtonText()
                    }
                }
            }
            
            // 32dp between the main card and the website section.
            Spacer(modifier = Modifier.height(32.dp))
            
            // Website Link
            Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                // Static prompt above the website link.
                Text(
                    text = stringResource(R.string.visit_website_to_activate),
                    color = NetflixColors.textSecondary,
                    fontSize = 14.sp
                )
                // Opens the activation page in whatever app handles ACTION_VIEW for this URL; with no
                // such app the tap does nothing.
                TextButton(
                    onClick = {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://activation-site.example/"))
                        try { context.startActivity(intent) } catch (_: ActivityNotFoundException) {}
                    }
                ) {
                    // TextButton's content slot lays its children out in a row, so the helper's
                    // icon, spacer and text line up horizontally.
                    VisitWebsiteLabel()
                }
                
                // Version Code
                Spacer(modifier = Modifier.height(8.dp))
                // Prefixes the version from DeviceService with "v", so a version of 2.3 shows as
                // v2.3.
                Text(
                    text = "v${DeviceService.getAppVersion(context)}",
                    color = NetflixColors.textMuted,
                    fontSize = 12.sp
                )
            }
            
            // Bottom margin so the version text is not flush with the scroll end.
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}

/**
 * Shows a small label above a bordered box holding an icon, the value in a monospace font and a
 * copy button. SpaceBetween in the inner row pushes the copy button to the right edge, however
 * long the value is. The caller supplies the copy action, so this composable never touches the
 * clipboard itself.
 */
@Composable
private fun InfoField(
    label: String,
    value: String,
    icon: ImageVector,
    onCopy: () -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
        Text(
            text = label,
            color = NetflixColors.textSecondary,
            fontSize = 12.sp,
            modifier = Modifier.padding(start = 4.dp, bottom = 4.dp)
        )
        // The box uses the screen background colour, which sets it apart from the semi-transparent
        // card it sits on.
        Surface(
            color = NetflixColors.background,
            shape = RoundedCornerShape(12.dp),
            modifier = Modifier.fillMaxWidth(),
            border = BorderStroke(1.dp, NetflixColors.border)
        ) {
            Row(
                modifier = Modifier
                    .padding(12.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // Groups the icon and value so SpaceBetween treats them as one left-hand item.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The icon is decorative, so it has a null content description. The label text
                    // above carries the meaning.
                    Icon(
                        icon,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = NetflixColors.gold
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                    // A monospace font keeps identifier and PIN characters evenly spaced, which
                    // makes them easier to read out or type elsewhere.
                    Text(
                        text = value,
                        color = NetflixColors.textPrimary,
                        fontSize = 16.sp,
                        fontFamily = FontFamily.Monospace,
                        fontWeight = FontWeight.SemiBold
                    )
                }
                // A 32dp touch target holding the 18dp icon from CopyIcon.
                IconButton(
                    onClick = onCopy,
                    modifier = Modifier.size(32.dp)
                ) {
                    CopyIcon()
                }
            }
        }
    }
}

/**
 * Body of the message card: the message itself and, for an update message (the only clickable
 * kind), a hint to tap it.
 */
@Composable
private fun UpdateRequiredMessage(isUpdateRequired: Boolean, errorMessage: String?) {
    // One tint colours both the icon and the tap hint, gold for an update and the error colour
    // otherwise.
    val tint = if (isUpdateRequired) NetflixColors.gold else NetflixColors.error
    Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(
            if (isUpdateRequired) Icons.Default.SystemUpdate else Icons.Default.ErrorOutline,
            contentDescription = null,
            tint = tint
        )
        Spacer(modifier = Modifier.width(12.dp))
        Column {
            // A null message falls back to an empty string, although the caller only shows the
            // card when the message is non-empty.
            Text(text = errorMessage ?: "", color = NetflixColors.textPrimary, fontSize = 14.sp)
            // The hint appears only for update messages, matching the card being tappable only in
            // that case.
            if (isUpdateRequired) {
                Text(
                    text = stringResource(R.string.tap_to_update),
                    color = tint,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/**
 * Fills the transparent Connect button with the gold gradient, or leaves the disabled container
 * colour showing behind a spinner while a check runs.
 */
@Composable
private fun ConnectButtonContent(isLoading: Boolean) {
    // While loading, no background is added, so the button's disabled container colour shows
    // behind the spinner. Otherwise a three-stop horizontal gold gradient covers the full button.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .then(
                if (isLoading) Modifier
                else Modifier.background(
                    Brush.horizontalGradient(listOf(NetflixColors.goldDark, NetflixColors.gold, NetflixColors.goldLight))
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        if (isLoading) {
            // A 24dp spinner with a 2dp stroke replaces both text lines, so the button keeps its
            // 56dp height.
            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = NetflixColors.gold, strokeWidth = 2.dp)
        } else {
            // Two lines: the bold Connect label and a smaller caption in 70% black.
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = stringResource(R.string.connect),
                    color = Color.Black,
                    fontWeight = FontWeight.Black,
                    letterSpacing = 1.sp
                )
                Text(
                    text = stringResource(R.string.check_for_activation),
                    color = Color.Black.copy(alpha = 0.7f),
                    fontSize = 11.sp
                )
            }
        }
    }
}

/**
 * Gold label for the outlined Demo button.
 */
@Composable
private fun DemoButtonText() {
    Text(
        text = stringResource(R.string.demo_login),
        color = NetflixColors.gold,
        fontWeight = FontWeight.SemiBold
    )
}

/**
 * Has no layout container of its own. It emits three children into whatever scope calls it, and
 * relies on the caller's row to place them side by side.
 */
@Composable
private fun VisitWebsiteLabel() {
    Icon(Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(14.dp), tint = NetflixColors.gold)
    Spacer(modifier = Modifier.width(6.dp))
    Text(
        text = stringResource(R.string.visit_website_securely),
        color = NetflixColors.gold,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Gives the copy button its accessibility description, since IconButton adds none itself.
 */
@Composable
private fun CopyIcon() {
    Icon(
        Icons.Default.ContentCopy,
        contentDescription = stringResource(R.string.copy_content_description),
        modifier = Modifier.size(18.dp),
        tint = NetflixColors.textSecondary
    )
}

/**
 * Puts a plain-text clip on the system clipboard, replacing whatever was there. The field label
 * becomes the clip's label.
 */
private fun copyToClipboard(context: Context, text: String, label: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText(label, text)
    clipboard.setPrimaryClip(clip)
    // The label is passed as the format argument, so the toast names which field was copied.
    Toast.makeText(context, context.getString(R.string.copied_to_clipboard, label), Toast.LENGTH_SHORT).show()
}
