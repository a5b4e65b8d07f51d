package com.brisarix.player.presentation.screens

// TEMPORARY stubs of the Live, Movies and Series tabs, written in parallel elsewhere; the lead
// deletes this file at merge time.

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.presentation.viewmodels.HomeViewModel

@Composable
fun TvLiveTvScreen(viewModel: HomeViewModel, onChannelSelected: (ChannelModel, Long) -> Unit) { Box {} }

@Composable
fun TvMoviesScreenContent(viewModel: HomeViewModel, onChannelSelected: (ChannelModel, Long) -> Unit) { Box {} }

@Composable
fun TvSeriesScreenContent(viewModel: HomeViewModel, onChannelSelected: (ChannelModel, Long) -> Unit) { Box {} }
