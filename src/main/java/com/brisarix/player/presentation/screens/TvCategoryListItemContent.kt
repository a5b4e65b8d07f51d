/*
 * Draws one category row of a lazy list, styled by two flags: whether its category equals the
 * selected one and whether it has focus. The focus flag is a remembered MutableState that
 * TvCategoryListFocusChanged writes, and the scale, background, border, indicator bar and text all
 * read it. Clicks go through TvCategoryListClick and right-arrow presses go through
 * TvCategoryListKeyRight.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.brisarix.player.ui.theme.NetflixColors
import com.brisarix.player.utils.tvFocusable

/** Item slot for [TvCategoryList]'s `items` call. */
internal class TvCategoryListItemContent(
    private val items: List<String>,
    private val selectedCategory: String,
    private val onCategorySelect: (String) -> Unit,
    private val onNavigateRight: () -> Unit,
    private val focusRequester: FocusRequester,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws.
        val category = items[index]
        // Selection is plain string equality, so duplicate category names would all render as
        // selected.
        val isSelected = category == selectedCategory
        // Remembered per item slot and starts unfocused. Only the focus-change handler below
        // writes it.
        val isFocused = remember { mutableStateOf(false) }
        // Eases between 1.0 and 1.1 over 300 ms. A focused 50 dp row therefore draws about 55 dp
        // tall without changing its layout size.
        val scale by animateFloatAsState(
            targetValue = if (isFocused.value) 1.1f else 1.0f,
            animationSpec = tween(300)
        )

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .scale(scale)
                .clip(RoundedCornerShape(8.dp))
                .background(
                    if (isSelected) NetflixColors.gold
                    else if (isFocused.value) Color.White.copy(alpha = 0.3f)
                    else Color.White.copy(alpha = 0.05f)
                )
                .border(
                    width = if (isFocused.value && !isSelected) 2.dp else 1.dp,
                    color = if (isFocused.value && !isSelected) Color.White
                    else if (isSelected) Color.Transparent
                    else Color.White.copy(alpha = 0.15f),
                    shape = RoundedCornerShape(8.dp)
                )
                .tvFocusable(remember { TvCategoryListFocusChanged(isFocused) }, 1.0f)
                .clickable(onClick = remember(onCategorySelect, category) {
                    TvCategoryListClick(onCategorySelect, category)
                })
                .onKeyEvent(remember(onNavigateRight) { TvCategoryListKeyRight(onNavigateRight) })
                .focusRequester(if (isSelected) focusRequester else remember { FocusRequester() })
                .focusable(),
            contentAlignment = Alignment.CenterStart
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Active Indicator (Vertical Bar)
                if (isFocused.value || isSelected) {
                    Box(
                        modifier = Modifier
                            .width(4.dp)
                            .fillMaxHeight()
                            .background(
                                if (isSelected) Color.Black // Black bar on gold background
                                else NetflixColors.gold
                            )
                    )
                }

                Text(
                    text = category,
                    modifier = Modifier.padding(horizontal = 16.dp),
                    color = if (isSelected) Color.Black else if (isFocused.value) Color.White else Color.Gray,
                    fontWeight = if (isSelected || isFocused.value) FontWeight.Bold else FontWeight.Normal,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}
