/*
 * Lays out the TV settings tab as a 280dp sidebar of TvSettingsCategory entries next to an
 * animated panel for the chosen category, with English or Arabic text picked by isArabic. Values
 * from SettingsViewModel and HomeViewModel go into TvSettingsCategoryContent, which renders the
 * chosen category. The internal panels below take plain values and callbacks and keep no state.
 * The playlist dialog sits outside the row and is driven by a MutableState that is passed down
 * with the category content and cleared when the dialog is dismissed.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brisarix.player.data.models.M3ULink
import com.brisarix.player.presentation.components.TvActionButton
import com.brisarix.player.presentation.components.TvSectionHeader
import com.brisarix.player.presentation.components.TvSidebarItem
import com.brisarix.player.presentation.components.TvSidebarPanel
import com.brisarix.player.presentation.viewmodels.HomeUiState
import com.brisarix.player.presentation.viewmodels.HomeViewModel
import com.brisarix.player.presentation.viewmodels.SettingsUiState
import com.brisarix.player.presentation.viewmodels.SettingsViewModel
import com.brisarix.player.ui.theme.NetflixColors
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// ═══════════════════════════════════════════════════════════════════════════════
//  TV Settings (tab 5): category sidebar + the chosen category's panel
// ═══════════════════════════════════════════════════════════════════════════════
@Composable
fun TvSettingsScreen(homeViewModel: HomeViewModel, isArabic: Boolean, viewModel: SettingsViewModel = viewModel()) {
    // Read from the composition here and passed down to the category content.
    val context = LocalContext.current
    // uiState and the sync values below are kept as State objects rather than unwrapped with by;
    // they are passed down as they are, and their values are read inside the category content.
    val uiState = viewModel.settingsState.collectAsState()
    val licence by viewModel.subscriptionStatus.collectAsState()
    val homeState by homeViewModel.uiState.collectAsState()
    // The provider fields come from the account map that a sync fills (HomeViewModel.loadAccountInfo).
    val info = (homeState as? HomeUiState.Success)?.subscriptionInfo
    // Fallback text for every missing account or licence field, picked by language.
    val unknown = if (isArabic) "غير متوفر" else "N/A"
    // Remembered without keys, so the dialog flag survives recompositions but is reset when the
    // screen leaves composition.
    val showAccountDialog = remember { mutableStateOf(false) }
    val autoSyncEnabled = homeViewModel.autoSyncEnabled.collectAsState()
    val autoSyncIntervalHours = homeViewModel.autoSyncIntervalHours.collectAsState()
    val isSilentSyncing = homeViewModel.isSilentSyncing.collectAsState()
    val lastSyncTimestamp = homeViewModel.lastSyncTimestamp.collectAsState()
    // Starts at ACCOUNT each time the screen enters composition; only the sidebar changes it.
    var selected by remember { mutableStateOf(TvSettingsCategory.ACCOUNT) }

    Row(modifier = Modifier.fillMaxSize().padding(24.dp)) {
        TvSidebarPanel(modifier = Modifier.width(280.dp)) {
            // One sidebar item per enum entry, in declaration order. A click only sets selected,
            // and AnimatedContent reacts to that.
            TvSettingsCategory.entries.forEach { category ->
                TvSidebarItem(
                    text = if (isArabic) category.titleAr else category.titleEn,
                    selected = category == selected,
                    icon = category.icon,
                    onClick = { selected = category }
                )
            }
        }
        Spacer(Modifier.width(24.dp))
        // When selected changes, AnimatedContent animates from the old panel to the new one. Each
        // content lambda gets its own category, and the built content is invoked with the
        // animation scope and that category. Fields missing from the account map fall back to the
        // unknown text. Active connections fall back to "0" instead, and homeExpiry stays null
        // when absent.
        AnimatedContent(targetState = selected, modifier = Modifier.weight(1f), label = "tvSettingsCategory") { category ->
            TvSettingsCategoryContent(
                isArabic = isArabic,
                homeExpiry = info?.get("expiry")?.toString(),
                displayExpiry = licence?.get("expiry")?.toString() ?: unknown,
                providerExpiryFormatted = info?.get("xtream_expiry")?.toString() ?: unknown,
                providerStatus = info?.get("xtream_status")?.toString() ?: unknown,
                activeCons = info?.get("active_cons")?.toString() ?: "0",
                maxCons = info?.get("max_cons")?.toString() ?: unknown,
                viewModel = viewModel,
                uiState = uiState,
                showAccountDialog = showAccountDialog,
                autoSyncEnabled = autoSyncEnabled,
                autoSyncIntervalHours = autoSyncIntervalHours,
                isSilentSyncing = isSilentSyncing,
                lastSyncTimestamp = lastSyncTimestamp,
                homeViewModel = homeViewModel,
                context = context
            )(this, category)
        }
    }

    // Drawn after the Row, so the dialog can open whichever category is showing. Its playlists and
    // selected URL are read from the view model again on each recomposition while it is open.
    if (showAccountDialog.value) {
        // Picking a playlist wipes the app's storage and restarts the process on it.
        TvChangePlaylistDialog(
            isArabic = isArabic,
            playlists = viewModel.getAvailablePlaylists(),
            selectedUrl = viewModel.getSelectedPlaylistUrl(),
            onSelect = { url -> viewModel.selectPlaylist(url) },
            onDismiss = { showAccountDialog.value = false }
        )
    }
}

/**
 * Every panel below is wrapped in this: a full-size column with vertical scrolling, 12dp spacing,
 * and a section header on top. The header sits inside the scroll, so it scrolls away with the
 * content.
 */
@Composable
private fun TvSettingsPanel(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        TvSectionHeader(title)
        content()
    }
}

/**
 * The label takes the remaining width through its weight, which pushes the bold value to the end
 * edge of the row.
 */
@Composable
private fun TvSettingRow(label: String, value: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White.copy(alpha = 0.04f), RoundedCornerShape(10.dp))
            .border(1.dp, Color.White.copy(alpha = 0.08f), RoundedCornerShape(10.dp))
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = NetflixColors.textSecondary, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Text(value, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

/** A label above a row of chips; the chip whose value is [selected] is marked. */
@Composable
private fun TvChoiceRow(label: String, options: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit) {
    // Emits the label and the chip row as siblings, with no column of its own, so inside a
    // settings panel they stack with the panel's 12dp spacing.
    Text(label, color = NetflixColors.textSecondary, fontSize = 14.sp)
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Options are (value, text) pairs. Only the value is compared with selected and passed to
        // onSelect, and the text is used just for display. If selected matches no value, no chip
        // is marked.
        options.forEach { (value, text) -> TvCategoryChip(text, value == selected) { onSelect(value) } }
    }
}

/**
 * Shows account and subscription values that arrive as ready-made strings, plus a button that asks
 * the caller to open the playlist dialog.
 */
@Composable
internal fun AccountSettingsPanel(
    isArabic: Boolean,
    uiState: SettingsUiState,
    currentExpiry: String,
    providerExpiry: String,
    providerStatus: String,
    activeCons: String,
    maxCons: String,
    selectedPlaylistUrl: String?,
    availablePlaylists: List<M3ULink>,
    onShowChangePlaylistDialog: () -> Unit
) {
    TvSettingsPanel(if (isArabic) "الحساب والاشتراك" else "Account & Subscription") {
        // The Device ID row shows the macAddress field from the settings state.
        TvSettingRow(if (isArabic) "معرف الجهاز" else "Device ID", uiState.macAddress)
        TvSettingRow(if (isArabic) "ترخيص التطبيق" else "App License", currentExpiry)
        TvSettingRow(if (isArabic) "حالة المزود" else "Provider Status", providerStatus)
        TvSettingRow(if (isArabic) "انتهاء اشتراك المزود" else "Provider Expiry", providerExpiry)
        // Shown as "active / max", for example "1 / 2". With no account info, the active side
        // reads "0" and the max side reads the fallback text.
        TvSettingRow(if (isArabic) "الاتصالات" else "Connections", "$activeCons / $maxCons")
        // The current playlist is found by URL. A null or unknown URL, or a playlist with no name,
        // shows a dash.
        TvSettingRow(
            if (isArabic) "قائمة التشغيل" else "Playlist",
            availablePlaylists.firstOrNull { it.url == selectedPlaylistUrl }?.name ?: "—"
        )
        // The subtitle counts every available playlist, the current one included.
        TvActionButton(
            text = if (isArabic) "تغيير قائمة التشغيل" else "Change Playlist",
            subtitle = if (isArabic) "${availablePlaylists.size} قوائم متاحة" else "${availablePlaylists.size} available",
            onClick = onShowChangePlaylistDialog,
            modifier = Modifier.width(320.dp)
        )
    }
}

/**
 * Shows the auto-sync switch, the interval choice, the last-sync time and two sync buttons; every
 * change is reported through a callback, and nothing is stored here.
 */
@Composable
internal fun SyncSettingsPanel(
    isArabic: Boolean,
    autoSyncEnabled: Boolean,
    autoSyncIntervalHours: Int,
    isSyncing: Boolean,
    lastSyncTimestamp: Long,
    onAutoSyncEnabledChange: (Boolean) -> Unit,
    onAutoSyncIntervalChange: (Int) -> Unit,
    onManualSync: () -> Unit,
    onForceSync: () -> Unit
) {
    TvSettingsPanel(if (isArabic) "تحديث البيانات" else "Content Sync") {
        // The whole row toggles by negating the current value, while the Switch passes its new
        // value on its own. Both go through onAutoSyncEnabledChange.
        Row(
            modifier = Modifier.fillMaxWidth().clickable { onAutoSyncEnabledChange(!autoSyncEnabled) }.padding(vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(if (isArabic) "التحديث التلقائي" else "Auto Sync", color = Color.White, fontSize = 15.sp, modifier = Modifier.weight(1f))
            Switch(
                checked = autoSyncEnabled,
                onCheckedChange = onAutoSyncEnabledChange,
                colors = SwitchDefaults.colors(checkedThumbColor = Color.Black, checkedTrackColor = NetflixColors.gold)
            )
        }
        // The interval chips are shown only while auto sync is on.
        if (autoSyncEnabled) {
            // 0 hours makes a sync due on every launch.
            val intervals = listOf(
                0 to (if (isArabic) "عند كل تشغيل" else "Every launch"),
                12 to (if (isArabic) "كل 12 ساعة" else "Every 12 hours"),
                24 to (if (isArabic) "كل 24 ساعة" else "Every 24 hours"),
                48 to (if (isArabic) "كل 48 ساعة" else "Every 48 hours")
            )
            // Hours become strings to match TvChoiceRow and are parsed back with toInt. Every chip
            // value comes from this list, so the parse cannot fail. Example: a stored 24 becomes
            // "24" and marks "Every 24 hours", while a stored 6 marks no chip.
            TvChoiceRow(
                if (isArabic) "فترة التحديث" else "Sync Interval",
                intervals.map { (hours, text) -> hours.toString() to text },
                autoSyncIntervalHours.toString()
            ) { onAutoSyncIntervalChange(it.toInt()) }
        }
        // The order matters. A running sync wins over any timestamp, and a timestamp of 0 or below
        // reads as never. Anything else is formatted as yyyy-MM-dd HH:mm in the device's default
        // time zone, and Locale.US keeps the digits Western.
        TvSettingRow(
            if (isArabic) "آخر تحديث" else "Last sync",
            when {
                isSyncing -> if (isArabic) "جاري التحديث..." else "Syncing..."
                lastSyncTimestamp <= 0L -> if (isArabic) "أبداً" else "Never"
                else -> SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date(lastSyncTimestamp))
            }
        )
        // The two buttons differ only in their callback and style; the resync button is drawn as
        // secondary.
        TvActionButton(text = if (isArabic) "تحديث في الخلفية" else "Sync now in background", onClick = onManualSync, modifier = Modifier.width(320.dp))
        TvActionButton(text = if (isArabic) "إعادة تحميل كل البيانات" else "Resync all data", onClick = onForceSync, isPrimary = false, modifier = Modifier.width(320.dp))
    }
}

/**
 * Builds three choice rows: one for the interface language, and one each for preferred audio and
 * subtitle tracks, which also offer Auto.
 */
@Composable
internal fun LanguageSettingsPanel(
    isArabic: Boolean,
    currentLanguage: String,
    preferredAudioLanguage: String?,
    preferredSubtitleLanguage: String?,
    onLanguageChange: (String) -> Unit,
    onAudioLanguageChange: (String) -> Unit,
    onSubtitleLanguageChange: (String) -> Unit
) {
    // Codes are what gets compared and reported. Each language keeps its native name whatever the
    // interface language is.
    val languages = listOf("ar" to "العربية", "en" to "English")
    // "auto" clears the stored preference, which reads back as null.
    val trackLanguages = listOf("auto" to (if (isArabic) "تلقائي" else "Auto")) + languages
    TvSettingsPanel(if (isArabic) "اللغة والصوت والترجمة" else "Language, Audio & Subtitles") {
        TvChoiceRow(if (isArabic) "لغة الواجهة" else "Interface language", languages, currentLanguage, onLanguageChange)
        // A null preference marks the Auto chip, because it is compared as "auto".
        TvChoiceRow(if (isArabic) "لغة الصوت" else "Audio language", trackLanguages, preferredAudioLanguage ?: "auto", onAudioLanguageChange)
        TvChoiceRow(if (isArabic) "لغة الترجمة" else "Subtitle language", trackLanguages, preferredSubtitleLanguage ?: "auto", onSubtitleLanguageChange)
    }
}

/**
 * Holds a single row showing the version string it is given.
 */
@Composable
internal fun AboutSettingsPanel(isArabic: Boolean, appVersion: String) {
    TvSettingsPanel(if (isArabic) "حول التطبيق والدعم" else "About & Support") {
        TvSettingRow(if (isArabic) "إصدار التطبيق" else "App Version", appVersion)
    }
}

/**
 * Lists the playlists as buttons inside a gold-bordered dialog. A playlist is reported by its URL,
 * and the current one is drawn as primary.
 */
@Composable
private fun TvChangePlaylistDialog(
    isArabic: Boolean,
    playlists: List<M3ULink>,
    selectedUrl: String?,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit
) {
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .width(460.dp)
                .background(Color(0xFF161526), RoundedCornerShape(20.dp))
                .border(1.5.dp, NetflixColors.gold, RoundedCornerShape(20.dp))
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(if (isArabic) "اختر قائمة التشغيل" else "Select Playlist", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // With no playlists, this message shows above the Close button, and Close stays
            // available.
            if (playlists.isEmpty()) {
                Text(if (isArabic) "لا توجد قوائم تشغيل متاحة" else "No playlists available", color = NetflixColors.textSecondary, fontSize = 14.sp)
            }
            playlists.forEach { link ->
                val isCurrent = link.url == selectedUrl
                TvActionButton(
                    text = link.name ?: link.url,
                    subtitle = if (isCurrent) (if (isArabic) "الحالية" else "Current") else null,
                    onClick = { onSelect(link.url) },
                    isPrimary = isCurrent
                )
            }
            // Close goes through the same onDismiss that the dialog's own dismiss request uses.
            TvActionButton(text = if (isArabic) "إغلاق" else "Close", onClick = onDismiss, isPrimary = false)
        }
    }
}
