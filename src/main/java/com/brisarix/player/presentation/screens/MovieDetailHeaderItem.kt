/*
 * Draws the 350 dp top of a detail screen as a lazy-list item. It shows a cropped backdrop image
 * whose lower half fades into the screen background, with a round close button in the top-left
 * corner. The image comes from the detail model when there is one, and otherwise from the channel.
 * Its opacity follows the backdropAlpha state, so the caller fades it by updating that state.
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
import androidx.compose.material.icons.filled.Close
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

/**
 * detail may be null, and then only channel data picks the image; onBackClick runs when the close
 * button is tapped.
 */
class MovieDetailHeaderItem(
    private val detail: MediaDetailModel?,
    private val channel: ChannelModel,
    private val onBackClick: () -> Unit,
    private val backdropAlpha: State<Float>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // ifBlank { null } treats an empty string as missing, so detail.backdropUrl = "" with
        // backdropPath = ["a.jpg"] loads a.jpg.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(350.dp)
        ) {
            // Detail backdrop first, then the channel's first backdrop, then its logo
            val backdropUrl = detail?.backdropUrl?.ifBlank { null }
                ?: channel.backdropPath?.firstOrNull()?.ifBlank { null }
                ?: channel.logoUrl

            val context = LocalContext.current
            // The image is requested at 1920x1080 whatever the box size, with a crossfade.
            // backdropAlpha.value is read here during composition, so each change recomposes this
            // item.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(backdropUrl)
                    .crossfade(true)
                    .size(1920, 1080)
                    .build(),
                contentDescription = channel.name,
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer(alpha = backdropAlpha.value)
                    .drawWithCache {
                        // Fade the lower half of the image into the background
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
                        // drawWithCache builds the brush once per size and reuses it on each draw.
                        // The gradient runs from transparent at half height to the solid
                        // background at the bottom, here 175 dp to 350 dp.
                        onDrawWithContent {
                            drawContent()
                            // Drawing the rect after drawContent lays the gradient over the image
                            // rather than under it.
                            drawRect(gradient)
                        }
                    },
                contentScale = ContentScale.Crop
            )

            // The button is declared after the image so it draws on top. Padding comes before size
            // and background, so the 44 dp circle sits 20 dp and 48 dp in from the corner.
            IconButton(
                onClick = onBackClick,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(start = 20.dp, top = 48.dp)
                    .size(44.dp)
                    .background(Color.Black.copy(alpha = 0.4f), CircleShape)
                    .border(1.dp, Color.White.copy(alpha = 0.2f), CircleShape)
            ) {
                Icon(Icons.Default.Close, contentDescription = null, tint = Color.White)
            }
        }
    }
}
