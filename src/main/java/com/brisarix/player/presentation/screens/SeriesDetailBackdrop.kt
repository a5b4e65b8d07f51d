/*
 * Draws the top 350dp of a series detail screen: a cropped backdrop image that fades into the
 * screen background, with a circular back button over its top-left corner. The image URL comes
 * from a fallback chain across the detail and the channel. The opacity comes from a caller-owned
 * State, so the caller can fade the whole image while the gradient and button keep their own
 * styling.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage
import coil.request.ImageRequest

import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.data.models.MediaDetailModel
import com.brisarix.player.ui.theme.NetflixColors

class SeriesDetailBackdrop(
    private val detail: MediaDetailModel?,
    private val channel: ChannelModel,
    private val onBackClick: () -> Unit,
    private val backdropAlpha: State<Float>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(350.dp)
        ) {
            // Prefer the detail backdrop, then the channel's first backdrop, then its logo.
            val backdropUrl: String? = detail?.backdropUrl?.takeIf { it.isNotBlank() }
                ?: channel.backdropPath?.firstOrNull()?.takeIf { it.isNotBlank() }
                ?: channel.logoUrl
            val context = LocalContext.current
            // The request asks Coil for a 1920x1080 decode and crossfades the image in once it
            // loads. If the fallback chain ends in a null logo, the request gets null data.
            val request = ImageRequest.Builder(context)
                .data(backdropUrl)
                .crossfade(true)
                .size(1920, 1080)
                .build()

            // backdropAlpha.value is read here during composition, not in a graphicsLayer lambda.
            // So each change to the State recomposes this item. The image fills the Box, and Crop
            // scales it to cover the 350dp height, trimming any overflow.
            AsyncImage(
                model = request,
                contentDescription = channel.name,
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer(alpha = backdropAlpha.value)
                    .drawWithCache {
                        // Fade the lower half of the backdrop into the screen background.
                        val gradient = Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                NetflixColors.background.copy(alpha = 0.2f),
                                NetflixColors.background.copy(alpha = 0.8f),
                                NetflixColors.background
                            ),
                            startY = size.height * 0.5f,
                            endY = size.height
                        )
                        // drawWithCache keeps the gradient brush until the size changes, so it
                        // isn't rebuilt on every draw.
                        onDrawWithContent {
                            drawContent()
                            // The rect is drawn after the content so the gradient lies on top of
                            // the image. Swapping the two calls would paint the image over the
                            // fade.
                            drawRect(brush = gradient)
                        }
                    },
                contentScale = ContentScale.Crop
            )
            // The padding comes before size and background, so the 44dp dark circle and its border
            // sit 20dp in from the start and 48dp down. The clickable area starts inside that
            // padding too.
            IconButton(
                onClick = onBackClick,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(start = 20.dp, top = 48.dp)
                    .size(44.dp)
                    .background(
                        color = Color.Black.copy(alpha = 0.4f),
                        shape = CircleShape
                    )
                    .border(
                        width = 1.dp,
                        color = Color.White.copy(alpha = 0.2f),
                        shape = CircleShape
                    )
            ) {
                Icon(
                    imageVector = Icons.Filled.ArrowBack,
                    contentDescription = "Back",
                    tint = Color.White
                )
            }
        }
    }
}
