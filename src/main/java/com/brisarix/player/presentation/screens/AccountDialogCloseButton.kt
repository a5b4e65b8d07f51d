/*
 * Renders a text button that closes the account dialog through a caller-owned flag.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Button that closes the account dialog. */
@Composable
internal fun AccountDialogCloseButton(
    showAccountDialog: MutableState<Boolean>,
    content: @Composable RowScope.() -> Unit,
) {
    // Clicking only sets the shared flag to false, and the dialog's owner reacts to it.
    TextButton(onClick = { showAccountDialog.value = false }, content = content)
}
