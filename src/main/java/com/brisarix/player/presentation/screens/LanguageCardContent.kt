/*
 * Shows the language settings row, with the current language name as its subtitle, and asks for
 * the language dialog through shared state.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Language
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.brisarix.player.R

@Composable
internal fun LanguageCardContent(
    currentLangName: String,
    showLanguageDialog: MutableState<Boolean>,
) {
    // A tap only sets the flag to true, and LanguageDialogDismissButton sets it back to false.
    MobileSettingsCard(
        title = stringResource(R.string.language),
        subtitle = currentLangName,
        icon = Icons.Default.Language,
        onClick = { showLanguageDialog.value = true }
    )
}
