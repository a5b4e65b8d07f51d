/*
 * Shows a small round sort button and, once it is activated, a full-screen dialog listing the five
 * sort options with the current one marked. The button owns a local flag that opens the dialog,
 * and the dialog reports back only through its onSelect and onDismiss callbacks. The chosen option
 * goes up through onSortChange, and the caller must pass the new value back in as sortOption for
 * the button tint and the dialog's check mark to change. Labels switch between Arabic and English
 * based on the device's first configured locale.
 */
package com.brisarix.player.presentation.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.brisarix.player.presentation.viewmodels.HomeViewModel
import com.brisarix.player.ui.theme.NetflixColors
import com.brisarix.player.utils.tvFocusable
import kotlinx.coroutines.delay

/**
 * Compact round sort button that scales up on focus and opens the sort selection dialog.
 */
@Composable
fun TvRightFloatingSortDock(
    sortOption: HomeViewModel.SortOption,
    onSortChange: (HomeViewModel.SortOption) -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Reads the first locale's language code once, when first composed, and keeps it across
    // recompositions; any code beginning with "ar" selects the Arabic labels here and in the
    // dialog.
    val isArabic = remember {
        context.resources.configuration.locales[0].language.lowercase().startsWith("ar")
    }
    
    // Dialog visibility lives only in this composable, so the dialog closes whenever this button
    // leaves the composition.
    var showModal by remember { mutableStateOf(false) }
    // Set from the focus callback passed to tvFocusable, and used to drive the scale, background,
    // border and icon tint below.
    var isFocused by remember { mutableStateOf(false) }

    // Animates over 150 ms between 1.0 and 1.18, so a 32 dp button is drawn about 38 dp wide while
    // focused; tvFocusable gets focusScale 1.0f, leaving this animation as the only scale set
    // here.
    val animatedScale by animateFloatAsState(
        targetValue = if (isFocused) 1.18f else 1.0f,
        animationSpec = tween(durationMillis = 150),
        label = "sortDockScale"
    )

    // Any option other than DEFAULT counts as an active sort, which tints the button gold even
    // when it is not focused.
    val isNotDefault = sortOption != HomeViewModel.SortOption.DEFAULT

    // Colors are chosen in the order focus, then active sort, then idle. For example, with A_Z
    // selected and no focus, the background is gold at 0.15 alpha and the border is solid gold;
    // with focus it becomes gold at 0.28.
    Box(
        modifier = modifier
            .scale(animatedScale)
            .size(32.dp)
            .clip(CircleShape)
            .background(
                if (isFocused) NetflixColors.gold.copy(alpha = 0.28f)
                else if (isNotDefault) NetflixColors.gold.copy(alpha = 0.15f)
                else Color.White.copy(alpha = 0.05f)
            )
            .border(
                1.dp,
                if (isFocused) NetflixColors.gold
                else if (isNotDefault) NetflixColors.gold
                else Color.White.copy(alpha = 0.15f),
                CircleShape
            )
            .tvFocusable(
                onFocusChanged = { focused ->
                    isFocused = focused
                },
                focusScale = 1.0f,
                onClick = { showModal = true }
            )
            .clickable { showModal = true },
        contentAlignment = Alignment.Center
    ) {
        // The icon tint uses the same focus-then-active order as the circle, falling back to white
        // at 0.75 alpha.
        Icon(
            imageVector = Icons.Default.Tune,
            contentDescription = "Sort Options",
            modifier = Modifier.size(16.dp),
            tint = if (isFocused) NetflixColors.gold 
                   else if (isNotDefault) NetflixColors.gold 
                   else Color.White.copy(alpha = 0.75f)
        )
    }

    // Picking an option reports it first and then closes the dialog. Picking the option that is
    // already current still calls onSortChange.
    if (showModal) {
        SortSelectionModalDialog(
            isArabic = isArabic,
            currentOption = sortOption,
            onSelect = { option ->
                onSortChange(option)
                showModal = false
            },
            onDismiss = { showModal = false }
        )
    }
}

/**
 * Sort options selection dialog.
 */
@Composable
fun SortSelectionModalDialog(
    isArabic: Boolean,
    currentOption: HomeViewModel.SortOption,
    onSelect: (HomeViewModel.SortOption) -> Unit,
    onDismiss: () -> Unit
) {
    // Attached only to the first row below, so focus always lands first on Default rather than on
    // the current option.
    val focusRequester = remember { FocusRequester() }
    
    // Keyed on Unit, so this runs once each time the dialog enters the composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // Waits 100 ms so the dialog content has time to compose and the requester is attached to
        // the first row before focus is requested.
        delay(100)
        // requestFocus throws if the requester is not yet attached; the empty catch ignores that,
        // and focus then stays wherever the dialog puts it.
        try {
            focusRequester.requestFocus()
        } catch (e: Exception) {}
    }

    // Rebuilt only when isArabic changes; the list order sets the on-screen order and which row
    // gets index 0.
    val sortOptionsList = remember(isArabic) {
        listOf(
            HomeViewModel.SortOption.DEFAULT to (if (isArabic) "الافتراضي" else "Default"),
            HomeViewModel.SortOption.A_Z to (if (isArabic) "الأبجدي من أ إلى ي" else "Name A to Z"),
            HomeViewModel.SortOption.Z_A to (if (isArabic) "الأبجدي من ي إلى أ" else "Name Z to A"),
            HomeViewModel.SortOption.HIGHEST_RATING to (if (isArabic) "الأعلى تقييماً" else "Highest Rating"),
            HomeViewModel.SortOption.NEWEST_YEAR to (if (isArabic) "الأحدث سنة" else "Newest Release")
        )
    }

    // Turning off the platform default width lets the scrim Box below fill the whole window
    // instead of a narrow dialog frame.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // The scrim dims everything behind the card, and a click on it calls onDismiss, just as
        // the back or outside-dismiss request does.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.75f))
                .clickable { onDismiss() }, // click outside to dismiss
            contentAlignment = Alignment.Center
        ) {
            // Modal Content Card
            Box(
                modifier = Modifier
                    .width(420.dp)
                    .wrapContentHeight()
                    .clip(RoundedCornerShape(22.dp))
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color(0xFF161526),
                                Color(0xFF100F1B),
                                Color(0xFF0C0B16)
                            )
                        )
                    )
                    .border(
                        1.5.dp,
                        Brush.verticalGradient(
                            listOf(NetflixColors.gold, NetflixColors.gold.copy(alpha = 0.3f), NetflixColors.gold)
                        ),
                        RoundedCornerShape(22.dp)
                    )
                    .clickable(enabled = false) { }
                    .padding(20.dp)
            ) {
                // Stacks the header, a divider and the option rows, with fixed spacers of 16 dp
                // and 14 dp around the divider.
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Header
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        // Decorative badge; its icon has no content description, so the title text
                        // beside it carries the meaning.
                        Box(
                            modifier = Modifier
                                .size(36.dp)
                                .clip(RoundedCornerShape(10.dp))
                                .background(NetflixColors.gold.copy(alpha = 0.15f))
                                .border(1.dp, NetflixColors.gold.copy(alpha = 0.5f), RoundedCornerShape(10.dp)),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                imageVector = Icons.Default.Tune,
                                contentDescription = null,
                                modifier = Modifier.size(20.dp),
                                tint = NetflixColors.gold
                            )
                        }
                        Spacer(modifier = Modifier.width(10.dp))
                        Text(
                            text = if (isArabic) "خيارات الفرز" else "Sort Options",
                            color = Color.White,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    // Spacing above and below the divider is uneven: 16 dp above and 14 dp below.
                    Spacer(modifier = Modifier.height(16.dp))
                    HorizontalDivider(thickness = 1.dp, color = NetflixColors.gold.copy(alpha = 0.2f))
                    Spacer(modifier = Modifier.height(14.dp))

                    // Sort Options List
                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Each Pair is destructured into its enum value and display label; the
                        // index is used only to attach the focus requester to row 0.
                        sortOptionsList.forEachIndexed { index, (option, label) ->
                            val isSelected = option == currentOption
                            // Focus state is remembered per position in this fixed list, so each
                            // row keeps its own flag across recompositions.
                            var isItemFocused by remember { mutableStateOf(false) }

                            // Background and border use the order focus, then selected, then idle.
                            // A selected row without focus shows gold at 0.10 alpha with a border
                            // at 0.50 alpha; with focus it shows 0.22 and a solid gold border.
                            // Both the tvFocusable onClick and clickable lead to onSelect with
                            // this row's option.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(44.dp)
                                    .then(if (index == 0) Modifier.focusRequester(focusRequester) else Modifier)
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(
                                        if (isItemFocused) NetflixColors.gold.copy(alpha = 0.22f)
                                        else if (isSelected) NetflixColors.gold.copy(alpha = 0.10f)
                                        else Color.White.copy(alpha = 0.04f)
                                    )
                                    .border(
                                        1.dp,
                                        if (isItemFocused) NetflixColors.gold
                                        else if (isSelected) NetflixColors.gold.copy(alpha = 0.50f)
                                        else Color.White.copy(alpha = 0.08f),
                                        RoundedCornerShape(10.dp)
                                    )
                                    .tvFocusable(
                                        onFocusChanged = { focused -> isItemFocused = focused },
                                        focusScale = 1.02f,
                                        onClick = { onSelect(option) }
                                    )
                                    .clickable { onSelect(option) }
                                    .padding(horizontal = 14.dp),
                                contentAlignment = Alignment.CenterStart
                            ) {
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The label turns gold when the row is either selected or
                                    // focused, but it is bold only when selected.
                                    Text(
                                        text = label,
                                        color = if (isSelected) NetflixColors.gold else if (isItemFocused) NetflixColors.gold else Color.White,
                                        fontSize = 14.sp,
                                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
                                    )
                                    // The weighted spacer takes up all remaining width, which
                                    // pushes the check mark to the row's end edge.
                                    Spacer(modifier = Modifier.weight(1f))
                                    // Only the row whose option equals currentOption gets the
                                    // check mark; it has no content description, so the gold, bold
                                    // label is the other sign of selection.
                                    if (isSelected) {
                                        Icon(
                                            imageVector = Icons.Default.Check,
                                            contentDescription = null,
                                            modifier = Modifier.size(18.dp),
                                            tint = NetflixColors.gold
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
