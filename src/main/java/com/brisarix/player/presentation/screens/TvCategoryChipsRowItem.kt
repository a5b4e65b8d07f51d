/*
 * Draws one category chip in a lazy row, looking up its label by index and styling it from
 * selection and focus. Focus lives in local remembered state that tvFocusable's callback updates.
 * Selection comes from comparing the label with selectedCategory. A click hands the label string
 * back through onCategorySelect.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brisarix.player.R
import com.brisarix.player.ui.theme.NetflixColors
import com.brisarix.player.utils.tvFocusable

class TvCategoryChipsRowItem(
    private val items: List<String>,
    private val selectedCategory: String,
    private val onCategorySelect: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val item = items[i]
        // A chip counts as selected on an exact match, or when the selection holds the "All" key
        // and this chip shows the localized all string, so selectedCategory "All" still highlights
        // a translated label.
        val isSelected = item == selectedCategory || (selectedCategory == "All" && item == stringResource(R.string.all))
        // Per-chip focus flag, kept across recompositions; only the focus callback below changes
        // it.
        var isFocused by remember { mutableStateOf(false) }
        val shape = RoundedCornerShape(18.dp)

        Box(
            modifier = Modifier
                .height(36.dp)
                .clip(shape)
                .border(
                    width = 1.dp,
                    color = if (isFocused || isSelected) NetflixColors.Gold else Color.White.copy(alpha = 0.2f),
                    shape = shape
                )
                .background(
                    when {
                        // Selection wins over focus: a chip that is both selected and focused
                        // stays gold rather than faint white.
                        isSelected -> NetflixColors.Gold
                        isFocused -> Color.White.copy(alpha = 0.1f)
                        else -> Color.Transparent
                    }
                )
                .tvFocusable(onFocusChanged = { isFocused = it }, focusScale = 1.05f, showBorder = false)
                .clickable { onCategorySelect(item) }
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = item,
                color = when {
                    // Black text keeps the label readable on the gold selected background.
                    isSelected -> Color.Black
                    isFocused -> Color.White
                    else -> Color.LightGray
                },
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}
