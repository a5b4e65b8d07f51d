/*
 * Defines the settings sections of the TV settings screen, each carrying Arabic and English title
 * and subtitle text plus a Material icon.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Sync
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Callers choose the Ar or En field by language, and declaration order fixes each entry's ordinal
 * and its position in entries, so reordering constants changes any ordinal-based listing.
 */
enum class TvSettingsCategory(val titleAr: String, val titleEn: String, val subtitleAr: String, val subtitleEn: String, val icon: ImageVector) {
    ACCOUNT("الحساب والاشتراك", "Account & Subscription", "الترخيص، المزود، والسيرفر", "License, provider & server", Icons.Default.Person),
    SYNC("تحديث البيانات", "Content Sync", "التحديث التلقائي واليدوي", "Auto & manual data sync", Icons.Default.Sync),
    LANGUAGE("اللغة والصوت والترجمة", "Language, Audio & Subtitles", "لغة الواجهة والصوت والترجمة الافتراضية", "Interface, audio & subtitles", Icons.Default.Language),
    ABOUT("حول التطبيق والدعم", "About & Support", "الإصدار وبوابة التجديد", "Version & renewal portal", Icons.Default.Info)
}
