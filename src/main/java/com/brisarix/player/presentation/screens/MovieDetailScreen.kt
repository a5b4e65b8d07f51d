/*
 * Renders a full-screen detail page for one ChannelModel entry. A blurred, faded backdrop covers
 * the top of the page, and a gradient darkens it into the page background. A scrolling column
 * starting 300 dp down lays the title, metadata, play button, synopsis and detail rows over that
 * backdrop. The only state is the scroll position, and play and back are passed straight to the
 * caller's callbacks. Every optional field is shown only when it is neither null nor blank, so
 * missing data removes whole sections instead of leaving empty labels.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.brisarix.player.data.models.ChannelModel
import com.brisarix.player.presentation.components.PlayButtonContent
import com.brisarix.player.ui.theme.PrinceColors

/**
 * Badge and InfoRow are private helpers, and this screen is their only caller.
 */
@Composable
fun MovieDetailScreen(
    movie: ChannelModel,
    onBack: () -> Unit,
    onPlay: () -> Unit
) {
    // Remembered so the scroll offset survives recomposition. It drives only the content column
    // below, so the backdrop and back button do not move when the page scrolls.
    val scrollState = rememberScrollState()

    // Children are drawn in order: backdrop, gradient, content, back button, with each later one
    // on top. The backdrop uses the first backdropPath entry, and falls back to logoUrl when the
    // list is null or empty. The gradient's startY is in pixels, not dp, so the image shows
    // through unshaded for the first 100 px before the fade begins.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(PrinceColors.backgroundDark)
    ) {
        // Backdrop Image
        AsyncImage(
            model = movie.backdropPath?.firstOrNull() ?: movie.logoUrl,
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .height(500.dp)
                .blur(20.dp),
            contentScale = ContentScale.Crop,
            alpha = 0.6f
        )
        
        // Gradient Overlay
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color.Transparent,
                            PrinceColors.backgroundDark.copy(alpha = 0.8f),
                            PrinceColors.backgroundDark
                        ),
                        startY = 100f
                    )
                )
        )

        // The 300 dp spacer makes the title start well inside the 500 dp backdrop. Scrolling then
        // slides the text up over the fixed image.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(bottom = 32.dp)
        ) {
            // Spacer
            Spacer(modifier = Modifier.height(300.dp))

            // Content Column
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp)
            ) {
                // Title & Metadata
                Text(
                    text = movie.name,
                    style = MaterialTheme.typography.displaySmall.copy(
                        color = PrinceColors.textPrimary,
                        fontWeight = FontWeight.Bold
                    )
                )
                Spacer(modifier = Modifier.height(8.dp))
                
                // Each item is conditional, and spacedBy only adds gaps between items that are
                // present. With only year and duration set, there is one 8 dp gap. If all three
                // are blank, the row is empty but the spacers above and below still apply.
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (!movie.year.isNullOrBlank()) {
                        // The isNullOrBlank check lets year be passed as a non-null String.
                        Badge(text = movie.year)
                    }
                    
                    if (!movie.rating.isNullOrBlank()) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(
                                imageVector = Icons.Default.Star,
                                contentDescription = "Rating",
                                modifier = Modifier.size(16.dp),
                                tint = PrinceColors.warning
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                            // The rating text uses the same warning colour as the star so the two
                            // read as one unit.
                            Text(text = movie.rating, color = PrinceColors.warning, fontWeight = FontWeight.SemiBold)
                        }
                    }
                    
                    if (!movie.duration.isNullOrBlank()) {
                        // The bullet prefix separates duration from the preceding item.
                        Text(text = "•  ${movie.duration}", color = PrinceColors.textSecondary)
                    }
                }
                Spacer(modifier = Modifier.height(24.dp))

                // Action Button
                Button(
                    onClick = onPlay,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = PrinceColors.neonCyan,
                        contentColor = Color.Black
                    ),
                    shape = RoundedCornerShape(16.dp)
                ) {
                    PlayButtonContent()
                }
                Spacer(modifier = Modifier.height(32.dp))

                // Synopsis
                if (!movie.plot.isNullOrBlank()) {
                    Text(
                        text = "SYNOPSIS",
                        style = MaterialTheme.typography.labelLarge,
                        color = PrinceColors.neonPurple
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = movie.plot,
                        style = MaterialTheme.typography.bodyLarge,
                        color = PrinceColors.textSecondary,
                        lineHeight = 24.sp
                    )
                    Spacer(modifier = Modifier.height(24.dp))
                }

                // Details Grid
                if (!movie.director.isNullOrBlank()) InfoRow("Director", movie.director)
                // The rows are independent and appear in a fixed order: director, cast, genre.
                // Each row's 8 dp vertical padding puts 16 dp between neighbouring rows.
                if (!movie.cast.isNullOrBlank()) InfoRow("Cast", movie.cast)
                if (!movie.genre.isNullOrBlank()) InfoRow("Genre", movie.genre)
            }
        }
        
        // Top Bar
        IconButton(
            onClick = onBack,
            modifier = Modifier
                .padding(start = 16.dp, top = 48.dp)
                .background(PrinceColors.glassBackground, CircleShape)
        ) {
            // Padding is applied before the background, so the circle is drawn only around the
            // button itself and not over the 16 dp and 48 dp offsets.
            Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = PrinceColors.textPrimary)
        }
    }
}

/**
 * Draws a small outlined chip with 4 dp corners and a 1 dp border, used here for the year.
 */
@Composable
private fun Badge(text: String) {
    Surface(
        shape = RoundedCornerShape(4.dp),
        color = PrinceColors.glassBackground,
        border = BorderStroke(1.dp, PrinceColors.glassBorder)
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = PrinceColors.textPrimary,
            style = MaterialTheme.typography.labelMedium
        )
    }
}

@Composable
private fun InfoRow(label: String, value: String) {
    // Stacks an uppercased label over its value. For example, "Director" renders as "DIRECTOR".
    // Kotlin's uppercase() does not depend on the device locale.
    Column(
        modifier = Modifier.padding(vertical = 8.dp)
    ) {
        Text(
            text = label.uppercase(),
            style = MaterialTheme.typography.labelSmall,
            color = PrinceColors.textTertiary,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = value,
            style = MaterialTheme.typography.bodyMedium,
            color = PrinceColors.textPrimary
        )
    }
}
