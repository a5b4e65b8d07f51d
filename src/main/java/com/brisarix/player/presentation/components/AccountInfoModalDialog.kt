/*
 * Builds a modal dialog that shows account, subscription and device details from a loosely typed
 * map, with every label in Arabic or English depending on the device locale. Each displayed value
 * is read from the map by trying a fixed list of keys in order, then falls back to a default
 * string. These values are cached per map instance. The dialog moves focus to the Close button
 * after a short delay, so remote-control (D-pad) navigation starts there. Each detail line is
 * drawn by the private InfoRowCard, which can also show an optional action icon, used here to show
 * and hide the password.
 */
package com.brisarix.player.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Router
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.brisarix.player.ui.theme.NetflixColors
import com.brisarix.player.utils.DeviceService
import com.brisarix.player.utils.tvFocusable
import kotlinx.coroutines.delay

@Composable
fun AccountInfoModalDialog(
    accountInfo: Map<String, Any?>?,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    // Computed once, on the first composition, from the first locale in the configuration; any
    // language code starting with "ar" selects the Arabic strings throughout the dialog.
    val isArabic = remember {
        val locale = context.resources.configuration.locales[0]
        locale.language.lowercase().startsWith("ar")
    }

    // Keyed on accountInfo, so this and the values below are recomputed only when a map that is
    // not equal to the previous one is passed. With no "mac" entry, or a null map, it falls back
    // to the identifier from DeviceService.getDeviceId.
    val macAddress = remember(accountInfo) {
        accountInfo?.get("mac")?.toString() ?: DeviceService.getDeviceId(context)
    }
    // Lookup order is the top-level "username", then "username" inside a nested "userInfo" map,
    // then a localized placeholder. A "userInfo" value that is not a Map makes the cast yield
    // null, so it is skipped.
    val username = remember(accountInfo) {
        accountInfo?.get("username")?.toString() 
            ?: (accountInfo?.get("userInfo") as? Map<*, *>)?.get("username")?.toString()
            ?: if (isArabic) "حساب افتراضي" else "Default Account"
    }
    // The fallback uses the same mask that is shown while the password is hidden, so a missing
    // password looks the same whether hidden or revealed.
    val password = remember(accountInfo) {
        accountInfo?.get("password")?.toString()
            ?: (accountInfo?.get("userInfo") as? Map<*, *>)?.get("password")?.toString()
            ?: "••••••••"
    }
    // Prefers "xtream_expiry", then "exp_date" from the nested "userInfo" map; with neither
    // present it shows the localized "Unlimited" text.
    val providerExpiry = remember(accountInfo) {
        accountInfo?.get("xtream_expiry")?.toString()
            ?: (accountInfo?.get("userInfo") as? Map<*, *>)?.get("exp_date")?.toString()
            ?: if (isArabic) "غير محدود" else "Unlimited"
    }
    // Keeps only the text before the first space, so "X Y" becomes "X"; a value with no space is
    // kept whole.
    val appExpiry = remember(accountInfo) {
        accountInfo?.get("expiry")?.toString()?.substringBefore(" ")
            ?: if (isArabic) "نشط" else "Active"
    }
    // Falls back to the "url" of a nested "server_info" map, and then to a fixed name.
    val playlistName = remember(accountInfo) {
        accountInfo?.get("playlist_name")?.toString()
            ?: (accountInfo?.get("server_info") as? Map<*, *>)?.get("url")?.toString()
            ?: "Prince Player IPTV"
    }

    // Starts hidden each time the dialog enters composition; the password row's action icon
    // toggles it.
    var showPassword by remember { mutableStateOf(false) }
    val closeFocusRequester = remember { FocusRequester() }

    // Runs once per entry into composition. The 100 ms delay gives the dialog content time to
    // attach the focus requester. requestFocus throws if the requester is not attached yet, and
    // the empty catch lets the dialog open without an initial focus instead of crashing.
    LaunchedEffect(Unit) {
        delay(100)
        try {
            closeFocusRequester.requestFocus()
        } catch (e: Exception) {}
    }

    // Turning off the platform default width lets the dim overlay fill the screen and the card
    // keep its fixed 560 dp width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Fullscreen dimmed overlay; tapping it dismisses the dialog
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.75f))
                .clickable(onClick = onDismiss),
            contentAlignment = Alignment.Center
        ) {
            // The card is 560 dp wide, its height follows its content, and it has a rounded dark
            // gradient background with a gold gradient border.
            Box(
                modifier = Modifier
                    .width(560.dp)
                    .wrapContentHeight()
                    .clip(RoundedCornerShape(24.dp))
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color(0xFF161526),
                                Color(0xFF100F1B),
                                Color(0xFF0C0B16)
                            )
                        )
                    )
                    .border(
                        width = 1.5.dp,
                        brush = Brush.verticalGradient(
                            colors = listOf(NetflixColors.Gold, NetflixColors.Gold.copy(alpha = 0.3f), NetflixColors.Gold)
                        ),
                        shape = RoundedCornerShape(24.dp)
                    )
                    .clickable(enabled = false) {}
                    .padding(24.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Centres the header, rows and Close button horizontally inside the card.
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Header
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        // Gold-tinted square badge behind the header's info icon.
                        Box(
                            modifier = Modifier
                                .size(40.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .background(NetflixColors.Gold.copy(alpha = 0.15f))
                                .border(1.dp, NetflixColors.Gold.copy(alpha = 0.5f), RoundedCornerShape(12.dp)),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                Icons.Default.Info,
                                contentDescription = null,
                                modifier = Modifier.size(24.dp),
                                tint = NetflixColors.Gold
                            )
                        }
                        Spacer(modifier = Modifier.width(12.dp))
                        Text(
                            text = if (isArabic) "تفاصيل الاشتراك والجهاز" else "Account & Device Details",
                            color = Color.White,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    // Spacing and a faint gold divider separate the header from the detail rows.
                    Spacer(modifier = Modifier.height(18.dp))
                    HorizontalDivider(
                        thickness = 1.dp,
                        color = NetflixColors.Gold.copy(alpha = 0.2f)
                    )
                    Spacer(modifier = Modifier.height(16.dp))

                    // Account information rows
                    Column(
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // Only this row is highlighted, which gives it the gold background, border
                        // and icon tint in InfoRowCard.
                        InfoRowCard(
                            icon = Icons.Default.Router,
                            label = if (isArabic) "العنوان الفيزيائي" else "MAC Address",
                            value = macAddress,
                            highlighted = true
                        )

                        InfoRowCard(
                            icon = Icons.Default.Person,
                            label = if (isArabic) "اسم المستخدم" else "Username",
                            value = username
                        )

                        // The visible value and the eye icon both follow showPassword. The icon is
                        // a click target only, since InfoRowCard adds no focus handling to it.
                        InfoRowCard(
                            icon = Icons.Default.Lock,
                            label = if (isArabic) "كلمة السر" else "Password",
                            value = if (showPassword) password else "••••••••",
                            actionIcon = if (showPassword) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                            onAction = { showPassword = !showPassword }
                        )

                        // Only row with a non-default value colour.
                        InfoRowCard(
                            icon = Icons.Default.Event,
                            label = if (isArabic) "انتهاء اشتراك المزود" else "Provider Expiry",
                            value = providerExpiry,
                            valueColor = NetflixColors.Gold
                        )

                        // A missing active count shows 0 and a missing maximum shows "-"; for
                        // example active_cons 1 and max_cons 2 give "1 / 2", and a null map gives
                        // "0 / -".
                        InfoRowCard(
                            icon = Icons.Default.People,
                            label = if (isArabic) "الاتصالات" else "Connections",
                            value = "${accountInfo?.get("active_cons") ?: 0} / ${accountInfo?.get("max_cons") ?: "-"}"
                        )

                        InfoRowCard(
                            icon = Icons.Default.VerifiedUser,
                            label = if (isArabic) "ترخيص التطبيق" else "App License Expiry",
                            value = appExpiry
                        )

                        InfoRowCard(
                            icon = Icons.Default.List,
                            label = if (isArabic) "قائمة التشغيل" else "Playlist Name",
                            value = playlistName
                        )
                    }

                    // The Close button's focus flag is held here, in the dialog's composition, so
                    // it persists across recompositions.
                    Spacer(modifier = Modifier.height(22.dp))

                    // Close button
                    var isCloseFocused by remember { mutableStateOf(false) }
                    // The focus requester is attached here, so the LaunchedEffect above lands
                    // initial focus on this button. The onFocusChanged callback passed to
                    // tvFocusable sets isCloseFocused, which drives the fill and text colours.
                    // Both tvFocusable and clickable are given onDismiss as their click action.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(0.5f)
                            .height(44.dp)
                            .focusRequester(closeFocusRequester)
                            .clip(RoundedCornerShape(12.dp))
                            .background(if (isCloseFocused) NetflixColors.Gold else NetflixColors.Gold.copy(alpha = 0.15f))
                            .border(
                                1.5.dp,
                                NetflixColors.Gold,
                                RoundedCornerShape(12.dp)
                            )
                            .tvFocusable(
                                onFocusChanged = { isCloseFocused = it },
                                1.05f,
                                onClick = onDismiss
                            )
                            .clickable { onDismiss() },
                        contentAlignment = Alignment.Center
                    ) {
                        // Text turns black while the button is focused, so it stays readable on
                        // the solid gold fill.
                        Text(
                            text = if (isArabic) "إغلاق" else "Close",
                            color = if (isCloseFocused) Color.Black else NetflixColors.Gold,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one detail line as a rounded row: icon, label, a weighted spacer that pushes the value to
 * the right edge, the value, and optionally a trailing action icon. highlighted switches the
 * background, border and icon tint to gold; valueColor affects only the value text.
 */
@Composable
private fun InfoRowCard(
    icon: ImageVector,
    label: String,
    value: String,
    highlighted: Boolean = false,
    valueColor: Color = Color.White,
    actionIcon: ImageVector? = null,
    onAction: (() -> Unit)? = null
) {
    // The row fills the available width, so every row in the dialog's column lines up at the
    // card's inner width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(
                if (highlighted) NetflixColors.Gold.copy(alpha = 0.08f)
                else Color.White.copy(alpha = 0.04f)
            )
            .border(
                1.dp,
                if (highlighted) NetflixColors.Gold.copy(alpha = 0.3f)
                else Color.White.copy(alpha = 0.08f),
                RoundedCornerShape(10.dp)
            )
            .padding(horizontal = 14.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Decorative icon with no content description; the label text carries the meaning.
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = if (highlighted) NetflixColors.Gold else Color.White.copy(alpha = 0.7f)
        )

        Spacer(modifier = Modifier.width(10.dp))

        Text(
            text = label,
            color = Color.White.copy(alpha = 0.65f),
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium
        )

        // Takes all leftover width, right-aligning the value and any action icon.
        Spacer(modifier = Modifier.weight(1f))

        // Shown on a single line with no ellipsis or limit set, so a long value can squeeze the
        // label.
        Text(
            text = value,
            color = valueColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold
        )

        // The action icon appears only when both the icon and its callback are given; passing just
        // one of them shows nothing.
        if (actionIcon != null && onAction != null) {
            Spacer(modifier = Modifier.width(8.dp))
            // Only the icon itself is clickable, not the whole row.
            Icon(
                actionIcon,
                contentDescription = null,
                modifier = Modifier
                    .size(18.dp)
                    .clickable { onAction() },
                tint = NetflixColors.Gold
            )
        }
    }
}
