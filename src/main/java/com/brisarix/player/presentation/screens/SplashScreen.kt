/*
 * Draws the splash screen: a centered 160 dp logo on the theme background, with a gold spinner
 * below it. Its only input is the SplashViewModel's uiState, which is collected as Compose state
 * so that each change recomposes the screen.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brisarix.player.R
import com.brisarix.player.presentation.viewmodels.SplashUiState
import com.brisarix.player.presentation.viewmodels.SplashViewModel
import com.brisarix.player.ui.theme.NetflixColors

/**
 * Logo and a spinner while the view model's device check runs. The screen has no actions: the
 * navigation reacts to splashViewModel.uiState and replaces it once the check ends.
 */
@Composable
fun SplashScreen(splashViewModel: SplashViewModel) {
    // state is delegated with by, so it is re-read on every recomposition and the Loading check
    // below always sees the latest value.
    val state by splashViewModel.uiState.collectAsState()
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(NetflixColors.background),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Image(
                painter = painterResource(id = R.drawable.app_logo_withoutbachground),
                contentDescription = stringResource(R.string.app_name),
                modifier = Modifier.size(160.dp)
            )
            // The spacer stays even when the spinner is hidden, so the logo keeps the same
            // position after loading ends.
            Spacer(modifier = Modifier.height(32.dp))
            // Only the Loading state shows the spinner. Any other state leaves just the logo and
            // the empty gap.
            if (state is SplashUiState.Loading) {
                CircularProgressIndicator(modifier = Modifier.size(40.dp), color = NetflixColors.gold)
            }
        }
    }
}
