/*
 * Supplies the close button for the language dialog, which hides it by clearing the same flag that
 * LanguageCardContent sets.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.brisarix.player.R

@Composable
internal fun LanguageDialogDismissButton(showLanguageDialog: MutableState<Boolean>) {
    // Writing false makes every composable that reads this state recompose.
    TextButton(onClick = { showLanguageDialog.value = false }) { Text(stringResource(R.string.close)) }
}
