/*
 * Lists language choices as a scrollable column of rows, each with a radio button, a label and a
 * divider below it. Tapping a row passes that language's code to the settings view model and
 * closes the dialog by clearing the shared flag. The selected mark is worked out again on each
 * recomposition from the current language in the UI state, so it follows the view model rather
 * than local state.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.brisarix.player.presentation.viewmodels.SettingsUiState
import com.brisarix.player.presentation.viewmodels.SettingsViewModel
import com.brisarix.player.ui.theme.NetflixColors

@Composable
internal fun LanguageOptions(
    languages: List<Pair<String, String>>,
    viewModel: SettingsViewModel,
    showLanguageDialog: MutableState<Boolean>,
    uiState: State<SettingsUiState>
) {
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each pair splits into (code, name): the code is sent to the view model and compared for
        // selection, and the name is only displayed.
        languages.forEach { (code, name) ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        viewModel.setLanguage(code)
                        // The dialog closes right after setLanguage, so a single tap commits the
                        // choice with no confirm step.
                        showLanguageDialog.value = false
                    }
                    .padding(vertical = 12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // onClick is null so the radio button takes no clicks itself; the clickable row
                // handles selection, which makes the whole row the touch target.
                RadioButton(
                    selected = uiState.value.currentLanguage == code,
                    onClick = null,
                    colors = RadioButtonDefaults.colors(selectedColor = NetflixColors.Gold)
                )
                Spacer(modifier = Modifier.width(12.dp))
                Text(
                    text = name,
                    color = Color.White,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
            HorizontalDivider(color = Color.Gray.copy(alpha = 0.2f))
        }
    }
}
